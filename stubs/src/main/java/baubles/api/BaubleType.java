// Stand-in for Baubles' BaubleType: the kinds of bauble; a TRINKET fits every slot.
package baubles.api;

public enum BaubleType {
    AMULET, RING, BELT, TRINKET, HEAD, BODY, CHARM
}
