/*
 * Decodes two raw 32-bit words read from the device into platform facts. The info word gives the
 * reader chip and host interface from its top two nibbles, and the bootloader word becomes an
 * IndyFirmwareVersion. Objects can only be built inside the package and expose getters only.
 */
package com.welmevio.impinj.indy;

import com.welmevio.spec.device.DeviceSpec;

import java.util.Collection;
import java.util.Map;

import net.ihg.serializable.InvalidFormatException;
import net.ihg.util.ObjectHelper;

/**
 * Encapsulates platform specific information (info bits and bootloader version)
 *
 */
public final class IndyPlatformInfo {
    //Members
    private Chip chip;
    private Interface iface;
    private DeviceSpec.FirmwareVersion bootloaderVersion;

    /**
     * chip and iface stay null when their nibble matches none of the known values.
     */
    IndyPlatformInfo(int infoBits, int bootloaderVersion) {
        // Bits 24-27 select the chip: 1, 2 and 3 map to R1000, R2000 and R500, e.g. infoBits
        // 0x02000000 gives R2000.
        int tmp = (infoBits >> 24) & 0xf;
        if (tmp == 1) this.chip = Chip.R1000;
        else if (tmp == 2) this.chip = Chip.R2000;
        else if (tmp == 3) this.chip = Chip.R500;
        // Bits 28-31 select the host interface; the mask is needed because the arithmetic shift
        // copies the sign bit into the upper bits.
        tmp = (infoBits >> 28) & 15;
        if (tmp == IndyConstants.OEMCFG_PHYS_HOST_IF_USB) this.iface = Interface.USB;
        else if (tmp == IndyConstants.OEMCFG_PHYS_HOST_IF_UART) this.iface = Interface.UART;

        this.bootloaderVersion = new IndyFirmwareVersion(bootloaderVersion);
    }


    public Chip getChip() {
        return chip;
    }

    public Interface getInterface() {
        return iface;
    }

    public DeviceSpec.FirmwareVersion getBootloaderVersion() {
        return bootloaderVersion;
    }

    //Inner Classes
    public static final class IndyFirmwareVersion implements DeviceSpec.FirmwareVersion {
        private String versionMajor;
        private String versionMinor;
        private String versionRevision;
        private String minorRevision;
        private String version;

        /**
         * Splits the word into four bytes, high to low; e.g. 0x01020304 gives major 1, minor 2,
         * revision 3, minor revision 4 and version "1.2.3".
         */
        IndyFirmwareVersion(int repr) {
            int v_major = (repr >> 24) & 255;
            int v_minor = (repr >> 16) & 255;
            int v_revision = (repr >> 8) & 255;
            int v_minor_revision = (repr >> 0) & 255;
            this.versionMajor = "" + v_major;
            this.versionMinor = "" + v_minor;
            this.versionRevision = "" + v_revision;
            this.minorRevision = "" + v_minor_revision;
            // The base version leaves out the minor revision, which getCompleteVersion appends
            // after a dash, e.g. "1.2.3-4".
            this.version = this.versionMajor + "." + this.versionMinor + "." + this.versionRevision;
        }

        public String getVersion() {
            return this.version;
        }

        public String getVersionMajor() {
            return this.versionMajor;
        }

        public String getVersionMinor() {
            return this.versionMinor;
        }

        public String getVersionRevision() {
            return this.versionRevision;
        }

        public String getMinorRevision() {
            return this.minorRevision;
        }

        public String getCompleteVersion() {
            if(!ObjectHelper.isVoid(this.getMinorRevision())) {
                return this.getVersion() + "-" + this.getMinorRevision();
            } else {
                return this.getVersion();
            }
        }

        /**
         * The identifier is the complete version, so two versions differing only in minor revision
         * get different ids.
         */
        public String getId() {
            return this.getCompleteVersion();
        }

        public int compareTo(Object o) {
            return 0;
        }

        public Map toXMap() {
            return null;
        }

        public void fromXMap(Map map) throws InvalidFormatException {
        }

        public void addHiddenAttribute(String attr) {
        }

        public void addHiddenAttributes(Collection<String> attrs) {
        }
    }


    public enum Chip { R500, R1000, R2000 }


    public enum Interface { USB, UART }
}
