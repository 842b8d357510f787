package com.taltalia.eye.device;

import java.io.Serializable;

/**
 * The capability bytes a device reported (null until queried).
 */
public class AbilityData implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] abilityData;

    public byte[] getAbilityData() {
        return abilityData;
    }

    public void setAbilityData(byte[] abilityData) {
        this.abilityData = abilityData;
    }

    /**
     * 1 when all bits of mask are set in the first byte, 2 when not, 3 when nothing was reported.
     */
    public int getAbilityState(int mask) {
        if (abilityData == null || abilityData.length == 0) {
            return 3;
        }
        // Only byte 0 is checked. With byte 0x05, mask 0x04 gives 1 and mask 0x06 gives 2; mask 0
        // gives 1 for any reported data.
        return (abilityData[0] & mask) == mask ? 1 : 2;
    }

    public boolean isSupported(int bit) {
        // Data that was never reported (state 3) counts as unsupported.
        return getAbilityState(bit) == 1;
    }
}
