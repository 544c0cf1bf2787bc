// Stand-in for SRParasites' EntityCanFly: marks the parasites that count against the air cap.
package com.dhanantry.scapeandrunparasites.entity.ai.misc;

public interface EntityCanFly {
}
