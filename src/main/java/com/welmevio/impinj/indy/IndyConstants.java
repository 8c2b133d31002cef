/*
 * Holds the numeric vocabulary for talking to an RFID reader module over its host interface:
 * 16-bit register addresses grouped into blocks, the length of each block and totals across them,
 * diagnostic enable bits, packet version numbers, command and control-command codes, error codes
 * split by subsystem, non-volatile update status codes, the layout of the OEM configuration area,
 * tag air-protocol codes and a few defaults. Every member is a public static final int, so nothing
 * here holds state or needs calling in any order. Only a handful of values are derived from others
 * (REGBLOCK_01_LEN, REGBLOCK_0B_LEN, NVMEMUPD_STAT_LAST, OEMCFG_SIZE). The rest are literals whose
 * consistency, such as block lengths matching address ranges, is kept by hand and is worked out in
 * the comments below.
 */
package com.welmevio.impinj.indy;

/**
 * Each constant is a compile-time constant, so Java copies its value into every class that reads
 * it; after changing a value here, recompile those classes too or they keep the old number. The
 * class declares no constructor and no instance members, so it serves only as a namespace for
 * static access.
 */
public class IndyConstants {

	/** 16-bit Core Register Blocks (less NV lprofile) */
	public static final int MAC_VER = 0x0000;
	public static final int MAC_INFO = 0x0001;
	public static final int MAC_RFTRANSINFO = 0x0002;
	public static final int MAC_DBG1 = 0x0003;
	public static final int MAC_DBG2 = 0x0004;
	public static final int MAC_ERROR = 0x0005;
	public static final int MAC_LAST_ERROR = 0x0006;
	public static final int MAC_STATE = 0x0007;
	public static final int MAC_XCVR_HEALTH_CHECK_FAIL_COUNT = 0x0008;
	public static final int MAC_LAST_COMMAND_DURATION = 0x0009;

	/**
	 * Addresses keep counting by one after MAC_LAST_COMMAND_DURATION (0x0009). Every value is a
	 * literal, so inserting a register here renumbers nothing by itself, but REGBLOCK_00_LEN and
	 * NUM_DEFINED_REGS would each then be one short.
	 */
	public static final int MAC_KEY = 0x000A;
	public static final int MAC_ERROR_DIAGNOSTIC_SEL = 0x000B;
	public static final int MAC_ERROR_DIAGNOSTIC = 0x000C;
	public static final int MAC_FW_DEFAULT_VALUE_SOURCE = 0x000D;
	public static final int MAC_NV_UPDATE_CONTROL = 0x000E;
	public static final int MAC_BL_VER = 0x000F;
	public static final int MAC_ACTIVE_FW = 0x0010;
	public static final int MAC_FW_CRC = 0x0011;
	public static final int MAC_MICROPROCESSOR_ID = 0x0012;
	
	/**
	 * Block 01 starts at 0x0100, and every address up to HST_CAL_GROSSGAIN_CONFIG (0x0128) has a
	 * constant, reserved ones included, so REGBLOCK_01_LEN can be computed as 0x0128 - 0x0100 + 1
	 * = 41 instead of being typed in.
	 */
	public static final int HST_ENGTEST_ARG0 = 0x0100;
	public static final int HST_ENGTEST_ARG1 = 0x0101;
	public static final int HST_DBG1 = 0x0102;
	/**
	 * RESERVED_0x.... register constants are named after their own address and fill holes so every
	 * block stays contiguous. Across blocks 01 to 0C there are 90 of them, the value of
	 * NUM_RESERVED_REGS, so turning one into a real register keeps the totals right only if one is
	 * moved from that count to NUM_DEFINED_REGS.
	 */
	public static final int RESERVED_0x0103 = 0x0103;
	public static final int HST_TX_RANDOM_DATA_DURATION = 0x0104;
	public static final int HST_TX_RANDOM_DATA_CONTROL = 0x0105;
	public static final int HST_TX_RANDOM_DATA_ON_TIME = 0x0106;
	public static final int HST_TX_RANDOM_DATA_OFF_TIME = 0x0107;
	public static final int HST_SET_FREQUENCY_CFG = 0x0108;
	public static final int HST_SET_FREQUENCY_CHANNEL = 0x0109;
	public static final int HST_SET_FREQUENCY_KHZ = 0x010A;
	public static final int HST_SET_FREQUENCY_PLLDIVMULT = 0x010B;
	public static final int HST_SET_FREQUENCY_PLLDACCTL = 0x010C;
	public static final int HST_TEST_FREQUENCY_PLLDIVMULT = 0x010D;
	public static final int HST_TEST_FREQUENCY_PLLDACCTL = 0x010E;
	public static final int RESERVED_0x010F = 0x010F;
	public static final int HST_TEST_INVENTORY_CFG = 0x0110;
	public static final int HST_ENGTEST_RESULT_SEL = 0x0111;
	public static final int HST_ENGTEST_RESULT = 0x0112;
	public static final int HST_TEST_ANTENNA = 0x0113;
	public static final int HST_TEST_RFPOWER = 0x0114;
	public static final int HST_INJECT_RANDOM_TX_COUNT = 0x0115;
	public static final int HST_TEST_MANUAL_OVERRIDE = 0x0116;
	/**
	 * RESERVED_0x0117 through RESERVED_0x011F form a run of nine placeholders, which with 0x0103,
	 * 0x010F and 0x0122 makes 12 reserved addresses in block 01.
	 */
	public static final int RESERVED_0x0117 = 0x0117;
	public static final int RESERVED_0x0118 = 0x0118;
	public static final int RESERVED_0x0119 = 0x0119;
	public static final int RESERVED_0x011A = 0x011A;
	public static final int RESERVED_0x011B = 0x011B;
	public static final int RESERVED_0x011C = 0x011C;
	public static final int RESERVED_0x011D = 0x011D;
	public static final int RESERVED_0x011E = 0x011E;
	public static final int RESERVED_0x011F = 0x011F;
	public static final int HST_FORMAT_OEM_CONFIGURATION = 0x0120;
	public static final int HST_FORMAT_OEM_KEY_CHECK = 0x0121;
	public static final int RESERVED_0x0122 = 0x0122;
	/**
	 * The calibration registers 0x0123 to 0x0128 close block 01; HST_CAL_GROSSGAIN_CONFIG is the
	 * upper end used in REGBLOCK_01_LEN, so a register added after it must also take its place in
	 * that expression.
	 */
	public static final int HST_CALIBRATION_CONTROL = 0x0123;
	public static final int HST_CAL_PA_BIAS_CONFIG = 0x0124;
	public static final int HST_CAL_PA_BIAS_MEASUREMENT = 0x0125;
	public static final int HST_CAL_PA_BIAS_TARGET_CURRENT = 0x0126;
	public static final int HST_CAL_PA_BIAS_CURRENT_PER_LSB = 0x0127;
	public static final int HST_CAL_GROSSGAIN_CONFIG = 0x0128;
	
	/**
	 * Block 02 covers 0x0200 to 0x0205, six addresses with none reserved, matching REGBLOCK_02_LEN
	 * (2 + 4 = 6).
	 */
	public static final int HST_PWRMGMT = 0x0200;
	public static final int HST_CMNDIAGS = 0x0201;
	public static final int HST_TRACE = 0x0202;
	public static final int HST_IMPINJ_EXTENSIONS = 0x0203;
	public static final int HST_PWRMGMT_STATUS = 0x0204;
	public static final int HST_INVENTORY_PACKET_CONTROL = 0x0205;
	
	/**
	 * Block 03 covers 0x0300 to 0x030E: 15 addresses, six of them reserved (0x0302, 0x0304,
	 * 0x0305, 0x0308, 0x0309, 0x030B), matching REGBLOCK_03_LEN (8 + 7 = 15).
	 */
	public static final int HST_REGULATORY_REGION = 0x0300;
	public static final int HST_PROTSCH_LBTCFG = 0x0301;
	public static final int RESERVED_0x0302 = 0x0302;
	public static final int HST_PROTSCH_FTIME = 0x0303;
	public static final int RESERVED_0x0304 = 0x0304;
	public static final int RESERVED_0x0305 = 0x0305;
	public static final int HST_PROTSCH_TXTIME_ON = 0x0306;
	public static final int HST_PROTSCH_TXTIME_OFF = 0x0307;
	public static final int RESERVED_0x0308 = 0x0308;
	public static final int RESERVED_0x0309 = 0x0309;
	public static final int HST_PROTSCH_ADJCW = 0x030A;
	public static final int RESERVED_0x030B = 0x030B;
	public static final int HST_PROTSCH_TXTIME_ON_OVHD = 0x030C;
	public static final int HST_PROTSCH_TXTIME_OFF_OVHD = 0x030D;
	public static final int HST_PROTSCH_LBTRSSI = 0x030E;
	
	/**
	 * Block 04 covers 0x0400 to 0x040A: the two MBP registers, six reserved slots from 0x0402 to
	 * 0x0407 and the three LPROF registers, 11 in all, matching REGBLOCK_04_LEN (3 + 8).
	 */
	public static final int HST_MBP_ADDR = 0x0400;
	public static final int HST_MBP_DATA = 0x0401;
	public static final int RESERVED_0x0402 = 0x0402;
	public static final int RESERVED_0x0403 = 0x0403;
	public static final int RESERVED_0x0404 = 0x0404;
	public static final int RESERVED_0x0405 = 0x0405;
	public static final int RESERVED_0x0406 = 0x0406;
	public static final int RESERVED_0x0407 = 0x0407;
	
	public static final int HST_LPROF_SEL = 0x0408;
	public static final int HST_LPROF_ADDR = 0x0409;
	public static final int HST_LPROF_DATA = 0x040A;

	/**
	 * Block 05 covers 0x0500 to 0x0505, six addresses with none reserved, matching REGBLOCK_05_LEN
	 * (4 + 2).
	 */
	public static final int HST_OEM_ADDR = 0x0500;
	public static final int HST_OEM_DATA = 0x0501;
	public static final int HST_OEM_STRING_TYPE = 0x0502;
	public static final int HST_OEM_STRING_LENGTH = 0x0503;
	public static final int HST_OEM_STRING_CHAR_SEL = 0x0504;
	public static final int HST_OEM_STRING_CHAR = 0x0505;
	
	/**
	 * Block 06 holds just the four GPIO registers 0x0600 to 0x0603, and REGBLOCK_06_LEN is written
	 * as the plain 4.
	 */
	public static final int HST_GPIO_INMSK = 0x0600;
	public static final int HST_GPIO_OUTMSK = 0x0601;
	public static final int HST_GPIO_OUTVAL = 0x0602;
	public static final int HST_GPIO_CFG = 0x0603;

	/**
	 * Block 07 covers 0x0700 to 0x0707, eight register addresses, matching REGBLOCK_07_LEN (5 +
	 * 3).
	 */
	public static final int HST_ANT_CYCLES = 0x0700;
	/**
	 * HST_ANT_CYCLES_CYCLES_INFINITE is not an address but a value for the HST_ANT_CYCLES
	 * register: 0xFFFF, the largest 16-bit number, so any finite cycle count stays at or below
	 * 0xFFFE. It is not one of the eight addresses counted for block 07.
	 */
	public static final int HST_ANT_CYCLES_CYCLES_INFINITE = 0xFFFF;
	public static final int HST_ANT_DESC_SEL = 0x0701;
	public static final int HST_ANT_DESC_CFG = 0x0702;
	public static final int HST_ANT_DESC_STAT = 0x0703;
	public static final int HST_ANT_DESC_PORTDEF = 0x0704;
	public static final int HST_ANT_DESC_DWELL = 0x0705;
	public static final int HST_ANT_DESC_RFPOWER = 0x0706;
	public static final int HST_ANT_DESC_INV_CNT = 0x0707;
	
	/**
	 * Block 08 covers 0x0800 to 0x080C, 13 addresses with none reserved, matching REGBLOCK_08_LEN
	 * (9 + 4). The eight HST_TAGMSK_x_y registers are consecutive, so the one at position n (0 to
	 * 7) is HST_TAGMSK_0_3 + n; for example HST_TAGMSK_0_3 + 7 = 0x080C = HST_TAGMSK_28_31.
	 */
	public static final int HST_TAGMSK_DESC_SEL = 0x0800;
	public static final int HST_TAGMSK_DESC_CFG = 0x0801;
	public static final int HST_TAGMSK_BANK = 0x0802;
	public static final int HST_TAGMSK_PTR = 0x0803;
	public static final int HST_TAGMSK_LEN = 0x0804;
	public static final int HST_TAGMSK_0_3 = 0x0805;
	public static final int HST_TAGMSK_4_7 = 0x0806;
	public static final int HST_TAGMSK_8_11 = 0x0807;
	public static final int HST_TAGMSK_12_15 = 0x0808;
	public static final int HST_TAGMSK_16_19 = 0x0809;
	public static final int HST_TAGMSK_20_23 = 0x080A;
	public static final int HST_TAGMSK_24_27 = 0x080B;
	public static final int HST_TAGMSK_28_31 = 0x080C;

	/**
	 * Block 09 is the largest after block 0B: 0x0900 to 0x0938, 57 addresses with 21 reserved,
	 * matching REGBLOCK_09_LEN (49 + 8 = 57).
	 */
	public static final int HST_QUERY_CFG = 0x0900;
	public static final int HST_INV_CFG = 0x0901;
	public static final int HST_INV_SEL = 0x0902;
	public static final int HST_INV_ALG_PARM_0 = 0x0903;
	public static final int HST_INV_ALG_PARM_1 = 0x0904;
	public static final int HST_INV_ALG_PARM_2 = 0x0905;
	public static final int HST_INV_ALG_PARM_3 = 0x0906;
	public static final int HST_INV_RSSI_FILTERING_CONFIG = 0x0907;
	public static final int HST_INV_RSSI_FILTERING_THRESHOLD = 0x0908;
	public static final int HST_INV_RSSI_FILTERING_COUNT = 0x0909;
	/**
	 * RESERVED_0x090A through RESERVED_0x0910 are seven placeholders between the RSSI filtering
	 * registers and the EPC match registers.
	 */
	public static final int RESERVED_0x090A = 0x090A;
	public static final int RESERVED_0x090B = 0x090B;
	public static final int RESERVED_0x090C = 0x090C;
	public static final int RESERVED_0x090D = 0x090D;
	public static final int RESERVED_0x090E = 0x090E;
	public static final int RESERVED_0x090F = 0x090F;
	public static final int RESERVED_0x0910 = 0x0910;
	public static final int HST_INV_EPC_MATCH_CFG = 0x0911;
	/**
	 * The sixteen HST_INV_EPCDAT registers run from 0x0912 to 0x0921 with no gaps, so register k
	 * (0 to 15) is HST_INV_EPCDAT_0_3 + k; k = 15 gives 0x0921, which is HST_INV_EPCDAT_60_63.
	 */
	public static final int HST_INV_EPCDAT_0_3 = 0x0912;
	public static final int HST_INV_EPCDAT_4_7 = 0x0913;
	public static final int HST_INV_EPCDAT_8_11 = 0x0914;
	public static final int HST_INV_EPCDAT_12_15 = 0x0915;
	public static final int HST_INV_EPCDAT_16_19 = 0x0916;
	public static final int HST_INV_EPCDAT_20_23 = 0x0917;
	public static final int HST_INV_EPCDAT_24_27 = 0x0918;
	public static final int HST_INV_EPCDAT_28_31 = 0x0919;
	public static final int HST_INV_EPCDAT_32_35 = 0x091A;
	public static final int HST_INV_EPCDAT_36_39 = 0x091B;
	public static final int HST_INV_EPCDAT_40_43 = 0x091C;
	public static final int HST_INV_EPCDAT_44_47 = 0x091D;
	public static final int HST_INV_EPCDAT_48_51 = 0x091E;
	public static final int HST_INV_EPCDAT_52_55 = 0x091F;
	public static final int HST_INV_EPCDAT_56_59 = 0x0920;
	public static final int HST_INV_EPCDAT_60_63 = 0x0921;
	/**
	 * Fourteen placeholders, 0x0922 to 0x092F, separate the EPC data registers from the statistics
	 * registers that start at 0x0930.
	 */
	public static final int RESERVED_0x0922 = 0x0922;
	public static final int RESERVED_0x0923 = 0x0923;
	public static final int RESERVED_0x0924 = 0x0924;
	public static final int RESERVED_0x0925 = 0x0925;
	public static final int RESERVED_0x0926 = 0x0926;
	public static final int RESERVED_0x0927 = 0x0927;
	public static final int RESERVED_0x0928 = 0x0928;
	public static final int RESERVED_0x0929 = 0x0929;
	public static final int RESERVED_0x092A = 0x092A;
	public static final int RESERVED_0x092B = 0x092B;
	public static final int RESERVED_0x092C = 0x092C;
	public static final int RESERVED_0x092D = 0x092D;
	public static final int RESERVED_0x092E = 0x092E;
	public static final int RESERVED_0x092F = 0x092F;
	/**
	 * HST_INV_STATS_DURATION through HST_LBT_STATS_INTF_COUNT are the last nine addresses of block
	 * 09; its end, 0x0938, gives 0x0938 - 0x0900 + 1 = 57, the value of REGBLOCK_09_LEN.
	 */
	public static final int HST_INV_STATS_DURATION = 0x0930;
	public static final int HST_INV_STATS_QUERY = 0x0931;
	public static final int HST_INV_STATS_RN16RCV = 0x0932;
	public static final int HST_INV_STATS_RN16TO = 0x0933;
	public static final int HST_INV_STATS_EPCTO = 0x0934;
	public static final int HST_INV_STATS_TAGREADS = 0x0935;
	public static final int HST_INV_STATS_EPCCRC = 0x0936;
	public static final int HST_LBT_STATS_INTF_DURATION = 0x0937;
	public static final int HST_LBT_STATS_INTF_COUNT = 0x0938;
	
	/**
	 * Block 0A begins with a reserved slot at 0x0A00 and ends at HST_TAGQTDAT (0x0A19), 26
	 * addresses, matching REGBLOCK_0A_LEN (18 + 8).
	 */
	public static final int RESERVED_0x0A00 = 0x0A00;
	public static final int HST_TAGACC_DESC_CFG = 0x0A01;
	public static final int HST_TAGACC_BANK = 0x0A02;
	public static final int HST_TAGACC_PTR = 0x0A03;
	public static final int HST_TAGACC_CNT = 0x0A04;
	public static final int HST_TAGACC_LOCKCFG = 0x0A05;
	public static final int HST_TAGACC_ACCPWD = 0x0A06;
	public static final int HST_TAGACC_KILLPWD = 0x0A07;
	public static final int HST_TAGWRDAT_SEL = 0x0A08;
	/**
	 * The sixteen write-data registers are consecutive, so HST_TAGWRDAT_n equals HST_TAGWRDAT_0 +
	 * n for n from 0 to 15; n = 10 gives 0x0A09 + 10 = 0x0A13, which is HST_TAGWRDAT_10.
	 */
	public static final int HST_TAGWRDAT_0 = 0x0A09;
	public static final int HST_TAGWRDAT_1 = 0x0A0A;
	public static final int HST_TAGWRDAT_2 = 0x0A0B;
	public static final int HST_TAGWRDAT_3 = 0x0A0C;
	public static final int HST_TAGWRDAT_4 = 0x0A0D;
	public static final int HST_TAGWRDAT_5 = 0x0A0E;
	public static final int HST_TAGWRDAT_6 = 0x0A0F;
	public static final int HST_TAGWRDAT_7 = 0x0A10;
	public static final int HST_TAGWRDAT_8 = 0x0A11;
	public static final int HST_TAGWRDAT_9 = 0x0A12;
	public static final int HST_TAGWRDAT_10 = 0x0A13;
	public static final int HST_TAGWRDAT_11 = 0x0A14;
	public static final int HST_TAGWRDAT_12 = 0x0A15;
	public static final int HST_TAGWRDAT_13 = 0x0A16;
	public static final int HST_TAGWRDAT_14 = 0x0A17;
	public static final int HST_TAGWRDAT_15 = 0x0A18;
	public static final int HST_TAGQTDAT = 0x0A19;
	
	/**
	 * Block 0B spans 0x0B00 to 0x0B94, 149 addresses with 42 reserved, and mixes MAC_ and HST_
	 * prefixes within one range. Its length is computed as HST_RFTC_CAL_EPC_RSSI -
	 * MAC_RFTC_PAPWRLEV + 1 = 0x95 = 149, so these two constants act as the block's ends.
	 */
	public static final int MAC_RFTC_PAPWRLEV = 0x0B00;
	public static final int HST_RFTC_PAPWRCTL_PGAIN = 0x0B01;
	public static final int HST_RFTC_PAPWRCTL_IGAIN = 0x0B02;
	public static final int RESERVED_0x0B03 = 0x0B03;
	public static final int MAC_RFTC_REVPWRLEV = 0x0B04;
	public static final int HST_RFTC_REVPWRTHRSH = 0x0B05;
	public static final int MAC_RFTC_AMBIENTTEMP = 0x0B06;
	public static final int HST_RFTC_AMBIENTTEMPTHRSH = 0x0B07;
	public static final int MAC_RFTC_XCVRTEMP = 0x0B08;
	public static final int HST_RFTC_XCVRTEMPTHRESH = 0x0B09;
	public static final int MAC_RFTC_PATEMP = 0x0B0A;
	public static final int HST_RFTC_PATEMPTHRSH = 0x0B0B;
	public static final int RESERVED_0x0B0C = 0x0B0C;
	public static final int HST_RFTC_PAPWRCTL_AIWDELAY = 0x0B0D;
	public static final int MAC_RFTC_PAPWRCTL_STAT0 = 0x0B0E;
	public static final int MAC_RFTC_PAPWRCTL_STAT1 = 0x0B0F;
	public static final int MAC_RFTC_PAPWRCTL_STAT2 = 0x0B10;
	public static final int MAC_RFTC_PAPWRCTL_STAT3 = 0x0B11;
	public static final int HST_RFTC_ANTSENSRESTHRSH = 0x0B12;
	public static final int HST_RFTC_IFLNAAGCRANGE = 0x0B13;
	public static final int MAC_RFTC_LAST_ANARXGAINNORM = 0x0B14;
	public static final int HST_RFTC_OPENLOOPPWRCTRL = 0x0B15;
	public static final int HST_RFTC_SJC_CFG = 0x0B16;
	public static final int RESERVED_0x0B17 = 0x0B17;
	public static final int RESERVED_0x0B18 = 0x0B18;
	public static final int RESERVED_0x0B19 = 0x0B19;
	public static final int HST_RFTC_DC_OFFSET_COEFF = 0x0B1A;
	public static final int HST_RFTC_CAL_PA_BIAS_DAC = 0x0B1B;
	public static final int HST_RFTC_GROSSGAIN_CONFIG = 0x0B1C;
	public static final int HST_RFTC_CAL_GROSSGAIN_SEL = 0x0B1D;
	public static final int HST_RFTC_CAL_GROSSGAIN_VALUE = 0x0B1E;

	public static final int RESERVED_0x0B1F = 0x0B1F;
	/**
	 * The eight gross-gain calibration registers run from 0x0B20 to 0x0B27 in the same name order
	 * as OEMCFGADDR_GGAIN_NEG7_X to OEMCFGADDR_GGAIN_PLUS7_X (0x0094 to 0x009B); both runs step by
	 * one, so position i from 0 to 7 is 0x0B20 + i here and 0x0094 + i in the OEM area.
	 */
	public static final int HST_RFTC_CAL_GGNEG7_X = 0x0B20;
	public static final int HST_RFTC_CAL_GGNEG5_X = 0x0B21;
	public static final int HST_RFTC_CAL_GGNEG3_X = 0x0B22;
	public static final int HST_RFTC_CAL_GGNEG1_X = 0x0B23;
	public static final int HST_RFTC_CAL_GGPLUS1_X = 0x0B24;
	public static final int HST_RFTC_CAL_GGPLUS3_X = 0x0B25;
	public static final int HST_RFTC_CAL_GGPLUS5_X = 0x0B26;
	public static final int HST_RFTC_CAL_GGPLUS7_X = 0x0B27;
	public static final int RESERVED_0x0B28 = 0x0B28;
	/**
	 * The A2, A1, A0 forward-power coefficients sit at rising addresses in that name order, the
	 * same order as OEMCFGADDR_RFCAL_FWDPWR_A2 to _A0 at 0x0091 to 0x0093.
	 */
	public static final int HST_RFTC_CAL_RFFWDPWR_A2 = 0x0B29;
	public static final int HST_RFTC_CAL_RFFWDPWR_A1 = 0x0B2A;
	public static final int HST_RFTC_CAL_RFFWDPWR_A0 = 0x0B2B;
	public static final int HST_RFTC_FWDPWRTHRSH = 0x0B2C;
	public static final int RESERVED_0x0B2D = 0x0B2D;
	public static final int RESERVED_0x0B2E = 0x0B2E;
	public static final int RESERVED_0x0B2F = 0x0B2F;
	public static final int HST_RFTC_CLKDBLR_CFG = 0x0B30;
	public static final int HST_RFTC_CLKDBLR_SEL = 0x0B31;
	public static final int HST_RFTC_CLKDBLR_LUTENTRY = 0x0B32;
	/**
	 * Thirteen placeholders, 0x0B33 to 0x0B3F, bring the frequency-hop registers to a start at
	 * 0x0B40.
	 */
	public static final int RESERVED_0x0B33 = 0x0B33;
	public static final int RESERVED_0x0B34 = 0x0B34;
	public static final int RESERVED_0x0B35 = 0x0B35;
	public static final int RESERVED_0x0B36 = 0x0B36;
	public static final int RESERVED_0x0B37 = 0x0B37;
	public static final int RESERVED_0x0B38 = 0x0B38;
	public static final int RESERVED_0x0B39 = 0x0B39;
	public static final int RESERVED_0x0B3A = 0x0B3A;
	public static final int RESERVED_0x0B3B = 0x0B3B;
	public static final int RESERVED_0x0B3C = 0x0B3C;
	public static final int RESERVED_0x0B3D = 0x0B3D;
	public static final int RESERVED_0x0B3E = 0x0B3E;
	public static final int RESERVED_0x0B3F = 0x0B3F;
	/**
	 * The frequency-hop registers occupy 0x0B40 to 0x0B4A; three placeholders follow, then
	 * HST_RFTC_BERREADDELAY at 0x0B4E and one more placeholder at 0x0B4F.
	 */
	public static final int HST_RFTC_FRQHOPMODE = 0x0B40;
	public static final int HST_RFTC_FRQHOPENTRYCNT = 0x0B41;
	public static final int HST_RFTC_FRQHOPTABLEINDEX = 0x0B42;
	public static final int MAC_RFTC_HOPCNT = 0x0B43;
	public static final int HST_RFTC_MINHOPDUR = 0x0B44;
	public static final int HST_RFTC_MAXHOPDUR = 0x0B45;
	public static final int HST_RFTC_FRQHOPRANDSEED = 0x0B46;
	public static final int MAC_RFTC_FRQHOPSHFTREGVAL = 0x0B47;
	public static final int MAC_RFTC_FRQHOPRANDNUMCNT = 0x0B48;
	public static final int HST_RFTC_FRQCHINDEX = 0x0B49;
	public static final int HST_RFTC_PLLLOCKTIMEOUT = 0x0B4A;
	public static final int RESERVED_0x0B4B = 0x0B4B;
	public static final int RESERVED_0x0B4C = 0x0B4C;
	public static final int RESERVED_0x0B4D = 0x0B4D;
	public static final int HST_RFTC_BERREADDELAY = 0x0B4E;
	public static final int RESERVED_0x0B4F = 0x0B4F;
	/**
	 * The raw ADC readings take six consecutive addresses from 0x0B50 to 0x0B55, and the two PA
	 * current values continue at 0x0B56 and 0x0B57.
	 */
	public static final int MAC_RFTC_FWDRFPWRRAWADC = 0x0B50;
	public static final int MAC_RFTC_REVRFPWRRAWADC = 0x0B51;
	public static final int MAC_RFTC_ANTSENSERAWADC = 0x0B52;
	public static final int MAC_RFTC_AMBTEMPRAWADC = 0x0B53;
	public static final int MAC_RFTC_PATEMPRAWADC = 0x0B54;
	public static final int MAC_RFTC_XCVRTEMPRAWADC = 0x0B55;
	/**
	 * The uppercase 0X prefix is the same hexadecimal literal as 0x in Java, so MAC_RFTC_PACURRENT
	 * is 0x0B56 and MAC_RFTC_PACURRENTADC is 0x0B57, continuing the run without a gap.
	 */
	public static final int MAC_RFTC_PACURRENT = 0X0B56;
	public static final int MAC_RFTC_PACURRENTADC = 0X0B57;
	
	/**
	 * Seven placeholders, 0x0B58 to 0x0B5E, precede the link-profile registers.
	 */
	public static final int RESERVED_0x0B58 = 0x0B58;
	public static final int RESERVED_0x0B59 = 0x0B59;
	public static final int RESERVED_0x0B5A = 0x0B5A;
	public static final int RESERVED_0x0B5B = 0x0B5B;
	public static final int RESERVED_0x0B5C = 0x0B5C;
	public static final int RESERVED_0x0B5D = 0x0B5D;
	public static final int RESERVED_0x0B5E = 0x0B5E;
	/**
	 * The link-profile registers run from 0x0B5F to 0x0B77; HST_RFTC_PROF_SEL at 0x0B61 is
	 * followed by 22 MAC_RFTC_PROF_ addresses ending at 0x0B77.
	 */
	public static final int HST_RFTC_ACTIVE_PROFILE = 0x0B5F;
	public static final int HST_RFTC_CURRENT_PROFILE = 0x0B60;
	public static final int HST_RFTC_PROF_SEL = 0x0B61;
	public static final int MAC_RFTC_PROF_CFG = 0x0B62;
	public static final int MAC_RFTC_PROF_ID_HIGH = 0x0B63;
	public static final int MAC_RFTC_PROF_ID_LOW = 0x0B64;
	public static final int MAC_RFTC_PROF_IDVER = 0x0B65;
	public static final int MAC_RFTC_PROF_PROTOCOL = 0x0B66;
	public static final int MAC_RFTC_PROF_R2TMODTYPE = 0x0B67;
	public static final int MAC_RFTC_PROF_TARI = 0x0B68;
	public static final int MAC_RFTC_PROF_X = 0x0B69;
	public static final int MAC_RFTC_PROF_PW = 0x0B6A;
	public static final int MAC_RFTC_PROF_RTCAL = 0x0B6B;
	public static final int MAC_RFTC_PROF_TRCAL = 0x0B6C;
	public static final int MAC_RFTC_PROF_DIVIDERATIO = 0x0B6D;
	public static final int MAC_RFTC_PROF_MILLERNUM = 0x0B6E;
	public static final int MAC_RFTC_PROF_T2RLINKFREQ = 0x0B6F;
	public static final int MAC_RFTC_PROF_VART2DELAY = 0x0B70;
	public static final int MAC_RFTC_PROF_RXDELAY = 0x0B71;
	public static final int MAC_RFTC_PROF_MINTOTT2DELAY = 0x0B72;
	public static final int MAC_RFTC_PROF_TXPROPDELAY = 0x0B73;
	public static final int MAC_RFTC_PROF_RSSIAVECFG = 0x0B74;
	public static final int MAC_RFTC_PROF_PREAMCMD = 0x0B75;
	public static final int MAC_RFTC_PROF_FSYNCCMD = 0x0B76;
	public static final int MAC_RFTC_PROF_T2WAITCMD = 0x0B77;
	/**
	 * Eight placeholders, 0x0B78 to 0x0B7F, bring block 0B to 0x0B80, where the sensor calibration
	 * coefficients begin.
	 */
	public static final int RESERVED_0x0B78 = 0x0B78;
	public static final int RESERVED_0x0B79 = 0x0B79;
	public static final int RESERVED_0x0B7A = 0x0B7A;
	public static final int RESERVED_0x0B7B = 0x0B7B;
	public static final int RESERVED_0x0B7C = 0x0B7C;
	public static final int RESERVED_0x0B7D = 0x0B7D;
	public static final int RESERVED_0x0B7E = 0x0B7E;
	public static final int RESERVED_0x0B7F = 0x0B7F;
	
	/**
	 * The sensor calibration coefficients come in A2, A1, A0 triples at consecutive addresses:
	 * reverse power at 0x0B80, ambient temperature at 0x0B83, transceiver temperature at 0x0B86
	 * and antenna sense at 0x0B89. The PA temperature and PA current triples start at 0x0B8E and
	 * 0x0B91, after two single registers.
	 */
	public static final int HST_RFTC_CAL_RFREVPWR_A2 = 0x0B80;
	public static final int HST_RFTC_CAL_RFREVPWR_A1 = 0x0B81;
	public static final int HST_RFTC_CAL_RFREVPWR_A0 = 0x0B82;
	public static final int HST_RFTC_CAL_AMBIENT_TEMP_A2 = 0x0B83;
	public static final int HST_RFTC_CAL_AMBIENT_TEMP_A1 = 0x0B84;
	public static final int HST_RFTC_CAL_AMBIENT_TEMP_A0 = 0x0B85;
	public static final int HST_RFTC_CAL_XCVR_TEMP_A2 = 0x0B86;
	public static final int HST_RFTC_CAL_XCVR_TEMP_A1 = 0x0B87;
	public static final int HST_RFTC_CAL_XCVR_TEMP_A0 = 0x0B88;
	public static final int HST_RFTC_CAL_ANT_SENSE_A2 = 0x0B89;
	public static final int HST_RFTC_CAL_ANT_SENSE_A1 = 0x0B8A;
	public static final int HST_RFTC_CAL_ANT_SENSE_A0 = 0x0B8B;
	public static final int HST_RFTC_SJC_EXTERNALLOTHRSH = 0x0B8C;
	public static final int HST_RFTC_PA_CURRENT_TRIM = 0x0B8D;
	public static final int HST_RFTC_CAL_PA_TEMP_A2 = 0x0B8E;
	public static final int HST_RFTC_CAL_PA_TEMP_A1 = 0x0B8F;
	public static final int HST_RFTC_CAL_PA_TEMP_A0 = 0x0B90;
	public static final int HST_RFTC_CAL_PA_CURRENT_A2 = 0x0B91;
	public static final int HST_RFTC_CAL_PA_CURRENT_A1 = 0x0B92;
	public static final int HST_RFTC_CAL_PA_CURRENT_A0 = 0x0B93;
	/**
	 * HST_RFTC_CAL_EPC_RSSI at 0x0B94 is the upper end in REGBLOCK_0B_LEN, so a register added to
	 * block 0B past it leaves that length one short per address until the expression names the new
	 * last constant.
	 */
	public static final int HST_RFTC_CAL_EPC_RSSI = 0x0B94;
	
	/**
	 * Block 0C covers 0x0C00 to 0x0C09, ten addresses with two reserved (0x0C00 and 0x0C07),
	 * matching REGBLOCK_0C_LEN (7 + 3).
	 */
	public static final int RESERVED_0x0C00 = 0x0C00;
	public static final int HST_RFTC_FRQCH_SEL = 0x0C01;
	public static final int HST_RFTC_FRQCH_CFG = 0x0C02;
	public static final int HST_RFTC_FRQCH_DESC_PLLDIVMULT = 0x0C03;
	public static final int HST_RFTC_FRQCH_DESC_PLLDACCTL = 0x0C04;
	public static final int MAC_RFTC_FRQCH_DESC_PLLLOCKSTAT0 = 0x0C05; //Lock detect stat. If only one DWORD, see PLLLOCK1.
	public static final int MAC_RFTC_FRQCH_DESC_PLLLOCKSTAT1 = 0x0C06; //Lock detect status for R2000
	public static final int RESERVED_0x0C07 = 0x0C07;
	public static final int HST_RFTC_FRQCH_CMDSTART = 0x0C08;
	public static final int HST_RFTC_PLL_LAST_LOCK_FREQ = 0x0C09;
	
	/**
	 * RESERVED_CUSTOMER at 0x0F00 is the whole of block 0F for REGBLOCK_0F_LEN = 1. Unlike the
	 * RESERVED_0x.... placeholders it is not among the 90 counted in NUM_RESERVED_REGS, so by the
	 * arithmetic it belongs to NUM_DEFINED_REGS.
	 */
	public static final int RESERVED_CUSTOMER = 0x0F00; //Below are reserved customer register address spaces

	/**
	 * HST_CMD at 0xF000 is the only address of block F0 (REGBLOCK_F0_LEN = 1). The CMD_ codes
	 * further down are values from 0 to 45 and the CTLCMD_ codes run from 0x4001 to 0x4007, so
	 * neither range overlaps the other or this address.
	 */
	public static final int HST_CMD = 0xF000;
	
	/** The number of defined and reserved registers. */
	public static final int NUM_DEFINED_REGS = (277);
	/**
	 * The two counts add to 277 + 90 = 367, the sum of the fifteen REGBLOCK_ lengths: 19 + 41 + 6
	 * + 15 + 11 + 6 + 4 + 8 + 13 + 57 + 26 + 149 + 10 + 1 + 1. The 90 equals the number of
	 * RESERVED_0x.... register placeholders, so adding, removing or renaming an address must keep
	 * all three numbers in step.
	 */
	public static final int NUM_RESERVED_REGS = (90);

	// All Core register blocks and their word(16-bit) length
	// The total number of register blocks is given by NUM_REGBLOCKS

	public static final int REG_WORD_COUNT = (1234);

	// Register Block Lengths

	public static final int REGBLOCK_00_LEN = (7 + 12);
	/**
	 * Derived from the block's first and last addresses: 0x0128 - 0x0100 + 1 = 41. It stays right
	 * only while HST_CAL_GROSSGAIN_CONFIG is the last address of block 01.
	 */
	public static final int REGBLOCK_01_LEN = (HST_CAL_GROSSGAIN_CONFIG - HST_ENGTEST_ARG0 + 1); // +1 for the inclusive offset
	public static final int REGBLOCK_02_LEN = (2 + 4);
	public static final int REGBLOCK_03_LEN = (8 + 7);
	public static final int REGBLOCK_04_LEN = (3 + 8);
	public static final int REGBLOCK_05_LEN = (4 + 2);
	public static final int REGBLOCK_06_LEN = 4;
	public static final int REGBLOCK_07_LEN = (5 + 3);
	public static final int REGBLOCK_08_LEN = (9 + 4);
	/**
	 * 0x0938 - 0x0900 + 1 = 57, the address span of block 09.
	 */
	public static final int REGBLOCK_09_LEN = (49 + 8);
	public static final int REGBLOCK_0A_LEN = (18 + 8);
	/**
	 * 0x0B94 - 0x0B00 + 1 = 0x95 = 149, the largest block; 42 of its addresses are reserved
	 * placeholders.
	 */
	public static final int REGBLOCK_0B_LEN = (HST_RFTC_CAL_EPC_RSSI - MAC_RFTC_PAPWRLEV + 1); // +1 for the inclusive offset
	public static final int REGBLOCK_0C_LEN = (7 + 3);
	public static final int REGBLOCK_0F_LEN = 1; // reserved for customer
	public static final int REGBLOCK_F0_LEN = 1; // reserved for init commands

	/**
	 * NUM_REGBLOCKS matches the fifteen REGBLOCK_ lengths above: blocks 00 through 0C, then 0F and
	 * F0.
	 */
	public static final int NUM_REGBLOCKS = 15;

	//Indy Debug Settings
	public static final int DIAG_PACKETS_ENABLED = (0x0001);
	/**
	 * Each *_ENABLED value is a bit mask for the debug settings, one bit per feature from 0x0001
	 * up to 0x0200, in the same order as the HST_CMNDIAGS_EN_ field sizes below.
	 */
	public static final int STATUS_PACKETS_ENABLED = (0x0002);
	/**
	 * This value and the other masks ORed with 0x0001 carry DIAG_PACKETS_ENABLED along with their
	 * own bit, so INV_CYCLE_DIAG_PACKETS_ENABLED is 0x0005. Setting one of them turns on the
	 * general diagnostics bit too, and clearing it with x & ~INV_CYCLE_DIAG_PACKETS_ENABLED also
	 * clears 0x0001, switching off diagnostics that another flag still asked for.
	 */
	public static final int INV_CYCLE_DIAG_PACKETS_ENABLED = (0x0004 | 0x0001);
	public static final int INV_ROUND_DIAG_PACKETS_ENABLED = (0x0008 | 0x0001);
	/**
	 * INV_PACKETS_WITH_ACCESS_ENABLED, like STATUS_PACKETS_ENABLED and CMD_ACTIVE_PACKETS_ENABLED,
	 * is a single bit without 0x0001, so it can be set or cleared without touching the diagnostics
	 * bit.
	 */
	public static final int INV_PACKETS_WITH_ACCESS_ENABLED = (0x0010);
	public static final int CARRIER_DIAG_PACKETS_ENABLED = (0x0020 | 0x0001);
	public static final int ACCESS_DIAG_PACKETS_ENABLED = (0x0040 | 0x0001);
	public static final int RANDOMCW_DIAG_PACKETS_ENABLED = (0x0080 | 0x0001);
	public static final int CSM_DIAG_PACKETS_ENABLED = (0x0100 | 0x0001);
	/**
	 * ORing every mask gives 0x03FF, the ten low bits. A test such as (settings &
	 * ACCESS_DIAG_PACKETS_ENABLED) == ACCESS_DIAG_PACKETS_ENABLED checks both bits of a composite,
	 * while (settings & ACCESS_DIAG_PACKETS_ENABLED) != 0 is already true when only 0x0001 is set.
	 */
	public static final int CMD_ACTIVE_PACKETS_ENABLED = (0x0200);
	
	/**
	 * Bit widths of the HST_CMNDIAGS fields, listed in the same order as the *_ENABLED masks
	 * above, which place the ten one-bit fields at bits 0 to 9.
	 */
	public static final int HST_CMNDIAGS_EN_DIAGS_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_STATUS_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_CYCLE_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_ROUND_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_INVRESP_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_CWDIAGS_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_ACCESSDIAGS_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_RANDOMCWDIAGS_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_CSMDIAGS_SIZE = (1);
	public static final int HST_CMNDIAGS_EN_COMMANDACTIVE_SIZE = (1);
	/**
	 * The 22-bit RFU2 field fills the rest: 10 × 1 + 22 = 32, so the fields together describe one
	 * 32-bit value.
	 */
	public static final int HST_CMNDIAGS_RFU2_SIZE = (22);
	
	//Impinj Serial Protocol Definitions
	public static final int HOST_REG_REQ_ACCESS_TYPE = (1);
	/**
	 * The read and write access values are 0 and 1, so either fits in a single bit.
	 */
	public static final int HOST_REG_REQ_ACCESS_READ = (0);
	public static final int HOST_REG_REQ_ACCESS_WRITE = (1);
	/**
	 * Every RFID_PACKET_VER_ value in this list is 1, so any comparison of a received version
	 * against one of these names accepts only 1 until the matching constant changes.
	 */
	public static final int RFID_PACKET_VER_COMMAND_BEGIN = (1);
	public static final int RFID_PACKET_VER_COMMAND_END = (1);
	public static final int RFID_PACKET_VER_CYCLE_BEGIN = (1);
	public static final int RFID_PACKET_VER_CYCLE_END = (1);
	public static final int RFID_PACKET_VER_CYCLE_BEGIN_DIAGS = (1);
	public static final int RFID_PACKET_VER_CYCLE_END_DIAGS = (1);
	public static final int RFID_PACKET_VER_ANTENNA_BEGIN = (1);
	public static final int RFID_PACKET_VER_ANTENNA_END = (1);
	public static final int RFID_PACKET_VER_ANTENNA_BEGIN_DIAGS = (1);
	public static final int RFID_PACKET_VER_ANTENNA_END_DIAGS = (1);
	public static final int RFID_PACKET_VER_INVENTORY_CYCLE_BEGIN = (1);
	public static final int RFID_PACKET_VER_INVENTORY_CYCLE_END = (1);
	public static final int RFID_PACKET_VER_INVENTORY_CYCLE_END_DIAGS = (1);
	public static final int RFID_PACKET_VER_INVENTORY_ROUND_BEGIN = (1);
	public static final int RFID_PACKET_VER_INVENTORY_ROUND_END = (1);
	public static final int RFID_PACKET_VER_INVENTORY_ROUND_BEGIN_DIAGS = (1);
	public static final int RFID_PACKET_VER_INVENTORY_ROUND_END_DIAGS = (1);
	public static final int RFID_PACKET_VER_18K6C_INVENTORY = (1);
	public static final int RFID_PACKET_VER_18K6C_INVENTORY_DIAGS = (1);
	public static final int RFID_PACKET_VER_18K6C_TAG_ACCESS = (1);
	public static final int RFID_PACKET_VER_FREQUENCY_HOP_DIAGS = (1);
	public static final int RFID_PACKET_VER_NONCRITICAL_FAULT = (1);
	public static final int RFID_PACKET_VER_MBP_READ_REG = (1);
	
	public static final int RFID_PACKET_VER_GPIO_READ = (1);
	public static final int RFID_PACKET_VER_OEMCFG_READ = (1);
	public static final int RFID_PACKET_VER_ENG_RSSI = (1);
	public static final int RFID_PACKET_VER_ENG_INVSTATS = (1);
	public static final int RFID_PACKET_VER_ENGTESTPAT = (1);
	public static final int RFID_PACKET_VER_ENG_BERTSTRESULT = (1);
	public static final int RFID_PACKET_VER_CARRIER_INFO = (1);
	public static final int RFID_PACKET_VER_COMMAND_ACTIVE = (1);
	public static final int RFID_PACKET_VER_NVMEMUPDCFG = (1);
	public static final int RFID_PACKET_VER_LPROF_READ_REG = (1);
	public static final int RFID_PACKET_VER_CYCCFG_EVT = (1);
	public static final int RFID_PACKET_VER_DEBUG = (1);

	public static final int RFID_PACKET_VER_TX_RANDOM_DATA_STATUS = (1);
	public static final int RFID_PACKET_VER_SJC_SCANRESULT = (1);
	
	public static final int RFID_PACKET_VER_CSM_PROTSCHED_SM_STATUS = (1);
	public static final int RFID_PACKET_VER_CSM_PROTSCHED_LBT_STATUS = (1);
	public static final int RFID_PACKET_VER_ENG_XY = (1);

	
	// Command codes
	public static final int CMD_NONE = (0);
	/**
	 * Command codes run from CMD_NONE (0) to CMD_INJECT_RANDOM_TX (45) with every value in between
	 * taken, reserved ones included, so a code can index an array of NUM_CMDS entries.
	 */
	public static final int CMD_NV_MEM_UPDATE = (1);
	public static final int CMD_WROEM = (2);
	public static final int CMD_RDOEM = (3);
	public static final int CMD_ENGTEST = (4);
	public static final int CMD_MBPRDREG = (5);
	public static final int CMD_MBPWRREG = (6);

	/**
	 * CMD_RESERVED_07 to CMD_RESERVED_0B fill 7 to 11 and keep the sequence unbroken;
	 * CMD_RESERVED_16 (22) and CMD_RESERVED_1A (26) do the same further on, each carrying the
	 * hexadecimal form of its value in the name.
	 */
	public static final int CMD_RESERVED_07 = (7);
	public static final int CMD_RESERVED_08 = (8);
	public static final int CMD_RESERVED_09 = (9);
	public static final int CMD_RESERVED_0A = (10);
	public static final int CMD_RESERVED_0B = (11);

	public static final int CMD_RDGPIO = (12);
	public static final int CMD_WRGPIO = (13);
	public static final int CMD_CFGGPIO = (14);
	public static final int CMD_18K6CINV = (15);
	public static final int CMD_18K6CREAD = (16);
	public static final int CMD_18K6CWRITE = (17);
	public static final int CMD_18K6CLOCK = (18);
	public static final int CMD_18K6CKILL = (19);

	public static final int CMD_SETPWRMGMTCFG = (20);
	public static final int CMD_CLRERR = (21);

	public static final int CMD_RESERVED_16 = (22);
	public static final int CMD_CWON = (23);
	public static final int CMD_CWOFF = (24);

	public static final int CMD_UPDATELINKPROFILE = (25);
	
	public static final int CMD_RESERVED_1A = (26);

	public static final int CMD_CALIBRATE_GG = (27);

	public static final int CMD_LPROF_RDXCVRREG = (28);
	public static final int CMD_LPROF_WRXCVRREG = (29);
	public static final int CMD_18K6CBLOCKERASE = (30);
	public static final int CMD_18K6CBLOCKWRITE = (31);
	public static final int CMD_POP_SPURWATABLE = (32);
	public static final int CMD_UPDATESENSORCOEFF = (33);

	public static final int CMD_TX_RANDOM_DATA = (34);
	public static final int CMD_18K6CQT = (35);

	public static final int CMD_CALIBRATE_DC_OFFSET = (36);
	
	public static final int CMD_OEM_STRING_READ = (37);
	public static final int CMD_OEM_STRING_WRITE = (38);

	public static final int CMD_SET_FREQUENCY = (39);
	
	public static final int CMD_FLUSH_OEM = (40);
	public static final int CMD_KEY_GEN = (41);
	public static final int CMD_FORMAT_OEM = (42);

	public static final int CMD_CALIBRATE_LBT_RSSI = (43);
	public static final int CMD_CALIBRATE_PA_BIAS = (44);

	public static final int CMD_INJECT_RANDOM_TX = (45); 
	
	/**
	 * NUM_CMDS is one past the highest code, 45 + 1 = 46, so a code c is in range when 0 <= c && c
	 * < NUM_CMDS; a command added after CMD_INJECT_RANDOM_TX needs this raised as well.
	 */
	public static final int NUM_CMDS = (46);
	/**
	 * CMD_INVALIDVAL is -1, below CMD_NONE, so it fails that range test and cannot collide with
	 * any real code.
	 */
	public static final int CMD_INVALIDVAL = (-1);

	// RFTC MAC Bus address range
	public static final int MBP_FIRST_ADDR = (0x0000);
	/**
	 * The MBP_LAST_ADDR_R1000 bound, 0x0500, is two below the 0x0502 that the other two variants
	 * use.
	 */
	public static final int MBP_LAST_ADDR_R1000 = (0x0500);
    /**
     * MBP_LAST_ADDR_R2000 and MBP_LAST_ADDR_R500 hold the same value, so either name gives the
     * same bound.
     */
    public static final int MBP_LAST_ADDR_R2000 = (0x0502);
    public static final int MBP_LAST_ADDR_R500 = (0x0502);
    
	// Following Definitions are CSM Command codes	
	public static final int CTLCMD_CANCEL = (0x4001); //Cancels operation, no response
	public static final int CTLCMD_SOFTRESET = (0x4002); //Resets CSM immediately
	public static final int CTLCMD_ABORT = (0x4003); //Aborts current command
	public static final int CTLCMD_PAUSE = (0x4004); //Pauses command executuion
	public static final int CTLCMD_RESUME = (0x4005); //Resumes paused command
	
	public static final int CTLCMD_GETSERIALNUMBER = (0x4006); //Returns the device serial number according to the begin-transaction/end-transaction model.
	
	/**
	 * CTLCMD_RESETTOBOOTLOADER continues the sequence from 0x4001 at 0x4007. All control codes
	 * share the high byte 0x40, so none can be mistaken for a CMD_ code, which stays below 46.
	 */
	public static final int CTLCMD_RESETTOBOOTLOADER = (0x4007);

	// Possible MAC error return codes
	public static final int MACERR_SUCCESS = (0);
	/**
	 * CSM error codes are small integers counting up from 1; with MACERR_SUCCESS at 0, success is
	 * a plain comparison with zero.
	 */
	public static final int CSM_ERR_UNKNOWNCMD = (1);
	public static final int CSM_ERR_PREEXECPROC = (2);
	public static final int CSM_ERR_POSTEXECPROC = (3);
	public static final int CSM_ERR_BADENGTESTSUBCMD = (4);
	public static final int CSM_ERR_MBPRDADDR = (5);
	public static final int CSM_ERR_MBPWRADDR = (6);
	public static final int CSM_ERR_SUBSYSINIT_CPU = (7);
	public static final int CSM_ERR_SUBSYSINIT_DBG = (8);
	public static final int CSM_ERR_SUBSYSINIT_CSM = (9);
	public static final int CSM_ERR_SUBSYSINIT_OEMCFG = (10);
	public static final int CSM_ERR_SUBSYSINIT_HOSTIF = (11);
	public static final int CSM_ERR_SUBSYSINIT_TILIF = (12);
	public static final int CSM_ERR_SUBSYSINIT_BIST = (13);
	
	public static final int CSM_ERR_SUBSYSINIT_GPIO = (15);
	public static final int CSM_ERR_SUBSYSINIT_RFTC = (16);
	public static final int CSM_ERR_SUBSYSINIT_PROT = (17);
	public static final int CSM_ERR_PROTSCHED_UNKST = (18);
	public static final int CSM_ERR_PROTSCHED_AMBANT = (19);
	public static final int CSM_ERR_PROTSCHED_NODESC = (20);
	public static final int CSM_ERR_PROTSCHED_PORTDEF = (21);
	public static final int CSM_ERR_PROTSCHED_NOFRQCH = (22);
	public static final int CSM_ERR_PROTSCHED_BADREGION = (23);
	public static final int CSM_ERR_PROTSCHED_BADFTIME = (24);
	public static final int CSM_ERR_PROTSCHED_FTUNETO = (25);
	public static final int CSM_ERR_SUBSYSINIT_OEMHWOPTS = (26);
	public static final int CSM_ERR_SUBSYSINIT_NVMEMUPD = (27);
	public static final int CSM_ERR_BAD_RESET_KEY = (28); // will over-write
															// csm error
	public static final int CSM_ERR_DEV_RESET_FAILED = (29);
	public static final int CSM_ERR_NVMEMUPD_ABORT_MACERRNO = (30);
	public static final int CSM_ERR_NVMEMUPD_INT_MEMBNDS = (31);
	public static final int CSM_ERR_NVMEMUPD_ENTRYKEY = (32);
	public static final int CSM_ERR_NVMEMUPD_NVFLUSH = (33);
	public static final int CSM_ERR_NVMEMUPD_WRVERFAIL = (34);
	public static final int CSM_ERR_INVAL_START_CHAN = (35);
	public static final int CSM_ERR_PROTSCHED_UNK_ALGO = (36);
	public static final int CSM_ERR_INVAL_PWRMODE = (37);
	public static final int CSM_ERR_PWRMODE_CORRUPT = (38);

	public static final int CSM_ERR_NVMEMUPD_TXFAIL = (39);
	public static final int CSM_ERR_NVMEMUPD_UPD_BOUNDS = (40);
	public static final int CSM_ERR_NVMEMUPD_UNKNOWN = (41);

	public static final int CSM_ERR_NVMEMUPD_RXTO = (42);

	public static final int CSM_ERR_GPIO_NOTAVAIL = (43); //0x002B
	public static final int CSM_ERR_ANT_NOTAVAIL  = (44); //0x002C
	public static final int CSM_ERR_CMDNOTAVAILABLE = (45); //0x002D
	public static final int CSM_ERR_NOCORDICDEF = (46); //0x002E

	public static final int CSM_ERR_SUBSYSINIT_DEBUG = (47); //0x002F
	
	public static final int CSM_ERR_SUBSYSINIT_TRACE = (48); 
	
	public static final int CSM_ERR_BUILD_TARGET_DEVICE_MISMATCH = (49);

	public static final int CSM_ERR_DIAGNOSTICS = (50);

	public static final int CSM_ERR_SUBSYSINIT_HOSTIFREGS_INIT = (51);

	public static final int CSM_ERR_SUBSYSINIT_HANDSHAKE = (52);

	public static final int CSM_ERR_NVMEMUPD_INVALID_MODE = (53); // error
																	// code when
																	// the
																	// NV_MEM_UPDATE
																	// is not
																	// received
																	// with
																	// Session
																	// Begin

	public static final int CSM_ERR_INVALID_CMD_WHILE_IN_CRIT_ERROR = (54);
	/**
	 * CSM_ERR_CRITICAL_ERROR_UNKNOWN (55) is the highest CSM code, and all of them stay below
	 * 0x0100, so they cannot overlap the HOSTIF codes in the 0x01xx range.
	 */
	public static final int CSM_ERR_CRITICAL_ERROR_UNKNOWN = (55);
	
	// Possible HOSTIF error return codes
	public static final int RESERVED_0x0101 = (0x0101);
	/**
	 * HOSTIF codes use the 0x01xx range, PROTOCOL 0x02xx, RFTC 0x03xx, IOINT 0x04xx, TILDENIF
	 * 0x06xx and BIST 0x07xx, so a code's high byte tells which group it belongs to. These numbers
	 * overlap register addresses with the same high byte, HOSTIF_ERR_USBDESC and HST_DBG1 both
	 * being 0x0102, and the RESERVED_0x.... names in this group are error values, not among the 90
	 * register placeholders.
	 */
	public static final int HOSTIF_ERR_USBDESC = (0x0102);
	public static final int HOSTIF_ERR_USBDESCIDX = (0x0103);
	public static final int HOSTIF_ERR_USBTXEP0 = (0x0104);
	public static final int RESERVED_0x0105 = (0x0105);
	public static final int HOSTIF_ERR_USBRXBUFFSZ = (0x0106);
	
	public static final int HOSTIF_ERR_RXUNKNOWN = (0x0107);
	public static final int HOSTIF_ERR_TXUNKNOWN = (0x0108);
	public static final int HOSTIF_ERR_BADIFSTATE = (0x0109);

	public static final int RESERVED_0x010A = (0x010A);
	public static final int HOSTIF_ERR_REGADDR = (0x010B);
	public static final int RESERVED_0x010C = (0x010C);
	
	public static final int HOSTIF_ERR_USBDESCINIT = (0x010D);
	public static final int HOSTIF_ERR_SELECTORBNDS = (0x010E);

	public static final int HOSTIF_ERR_PKTALIGN = (0x0110);
	public static final int HOSTIF_ERR_BADRAWMODE = (0x0111);
	public static final int HOSTIF_ERR_UNKLNKSTATE = (0x0112);
	public static final int HOSTIF_ERR_UNKUSBSETUP = (0x0113);
	public static final int HOSTIF_ERR_UARTRXBUFFSZ = (0x0114);
	public static final int HOSTIF_ERR_RAWMODECTL = (0x0115);
	public static final int HOSTIF_ERR_UNKHOSTIF = (0x0116);

	public static final int HOSTIF_ERR_UNKREGSTD = (0x0117);

	public static final int HOSTIF_ERR_DEBUGID = (0x0118);
	public static final int HOSTIF_ERR_DEBUGOVERFLOW = (0x0119);

	public static final int HOSTIF_ERR_REGREADONLY = (0x011A);
	public static final int HOSTIF_ERR_REGWRITEONLY = (0x011B);
	
	public static final int HOSTIF_ERR_BADREGIONINITVALUES = (0x011C);
	public static final int HOSTIF_ERR_INVALIDENGTESTARG = (0x011D);
	public static final int HOSTIF_ERR_INVALIDSETFREQARG = (0x011E);
	
	public static final int HOSTIF_ERR_INVALID_RSSI_FILTERING = (0x011F);
	public static final int HOSTIF_ERR_INVALID_TAGACC_CNT = (0x0120);
	public static final int HOSTIF_ERR_INVALID_BW_MODE = (0x0121);
	
	/**
	 * The two OEM register-init errors, 0x0122 and 0x0123, are the highest HOSTIF codes.
	 */
	public static final int HOSTIF_ERR_OEM_MAC_REG_INIT_CTRL_ERROR = (0x0122);
	public static final int HOSTIF_ERR_OEM_MAC_REG_INIT_WRITE_ERROR = (0x0123);

	// Possible PROTOCOL error return codes
	public static final int PROTOCOL_ERR_TRUNCATION_UNSUPPORTED = (0x0200);

	// Possible RFTC error return codes
	public static final int RFTC_ERR_BADFRQCHAN = (0x0300);
	/**
	 * RFTC codes start at RFTC_ERR_BADFRQCHAN (0x0300) and climb to RFTC_ERR_GROSSGAIN_CALIBRATION
	 * (0x033C).
	 */
	public static final int RFTC_ERR_BADHOPMODE = (0x0301);
	public static final int RFTC_ERR_PLLFAILEDTOLOCK = (0x0302);
	public static final int RFTC_ERR_XCVRADC_TIMEDOUT = (0x0303);
	
	public static final int RFTC_ERR_FILTTUNE_TIMEOUT = (0x0304);
	public static final int RFTC_ERR_AMBIENTTEMPTOOHOT = (0x0305);
	public static final int RFTC_ERR_XCVRTEMPTOOHOT = (0x0306);
	
	public static final int RFTC_ERR_PATEMPTOOHOT = (0x0307);
	public static final int RFTC_ERR_PADELTATEMPTOOBIG = (0x0308);
	public static final int RFTC_ERR_REVPWRLEVTOOHIGH = (0x0309);
	public static final int RFTC_ERR_BADIFLNAGAIN = (0x030A);
	public static final int RFTC_ERR_TXRF_BIT_FAILED = (0x030B);
	public static final int RFTC_ERR_TXRF_BYTE_FAILED = (0x030C);
	public static final int RFTC_ERR_TXRF_EOT_FAILED = (0x030D);
	public static final int RFTC_ERR_TXRF_PREAM_FAILED = (0x030E);
	public static final int RFTC_ERR_TXRF_FSYNC_FAILED = (0x030F);
	public static final int RFTC_ERR_RXRF_ISR_TIMEOUT = (0x0310);
	public static final int RFTC_ERR_INVALIDLINKPARMS = (0x0311);
	public static final int RFTC_ERR_RXRF_INTERPKTTIMEOUT = (0x0312);
	public static final int RFTC_ERR_NO_LINKPROFHDR = (0x0313);
	public static final int RFTC_ERR_PROFILE_INVALID = (0x0314);
	public static final int RFTC_ERR_DBMVALOUTOFRANGE = (0x0315);
	public static final int RFTC_ERR_FWDPWRLEVTOOHIGH = (0x0316);
	public static final int RFTC_ERR_NO_GROSSPWRENTRY = (0x0317);
	public static final int RFTC_ERR_TARGETPWRTOOHIGH = (0x0318);
	public static final int RESERVED_0x0318 = (0x0319);
	public static final int RFTC_ERR_ANTENNADISCONNECTED = (0x031A);
	
	public static final int RFTC_ERR_UNREC_HWOPTFORMAT = (0x031B);
	public static final int RFTC_ERR_HWOPT_BADFWDPWROPT = (0x031C);
	public static final int RFTC_ERR_HWOPT_BADREVPWROPT = (0x031D);
	public static final int RFTC_ERR_HWOPT_BADDRMFILTOPT = (0x031E);
	public static final int RFTC_ERR_HWOPT_BADAMBTEMPOPT = (0x031F);
	public static final int RFTC_ERR_HWOPT_BADPATEMPOPT = (0x0320);
	public static final int RFTC_ERR_HWOPT_BADXCVRTEMPOPT = (0x0321);
	public static final int RFTC_ERR_HWOPT_BADANTSENSOPT = (0x0322);
	public static final int RFTC_ERR_BADIFLNAAGCRANGE = (0x0323);
	public static final int RFTC_ERR_LPROFBADSELECTOR = (0x0324);
	public static final int RFTC_ERR_BADXCVRADDR = (0x0325);
	public static final int RFTC_ERR_XCVRADDRNOTINLIST = (0x0326);

	public static final int RFTC_ERR_BAD_RFLNA_GAIN_REQ = (0x0327);
	public static final int RFTC_ERR_BAD_IFLNA_GAIN_REQ = (0x0328);
	public static final int RFTC_ERR_BAD_AGCMIX_GAIN_REQ = (0x0329);

	public static final int RFTC_ERR_HWOPT_BADFWDPWRCOMPOPT = (0x032A);
	
	public static final int RFTC_ERR_INVALID_PLL_DIVIDER_VALUE = (0x032B);

	public static final int RFTC_ERR_SJC_EXTERNALLOTOOLOW = (0x032C);
	public static final int RFTC_ERR_SJC_EXTERNALLONOTSELECTED = (0x032D);

	public static final int RFTC_ERR_BADLOSOURCE = (0x032E);

	public static final int RFTC_ERR_GENERALRANDOMDATA = (0x032F);

	public static final int RFTC_ERR_XVCR_HEALTH_CHECK_FAIL = (0x0330);

	public static final int RFTC_ERR_INVALID_OEM_PROFILE_HEADER = (0x0331);

	public static final int RFTC_ERR_AUTO_READ_RX_FIFO = (0x0332);

	public static final int RFTC_ERR_DC_OFFSET_CALIBRATION = (0x0333);

	public static final int RFTC_ERR_LBT_RSSI_CALIBRATION = (0x0334);
	
	public static final int RFTC_ERR_PA_BIAS_CAL_CONFIG = (0x0335);
	
	public static final int RFTC_ERR_FWDPWRLEVERROR = (0x0336);

	public static final int RFTC_ERR_HWOPT_BADPABIASDACCTL = (0x0337);

	public static final int RFTC_ERR_PA_BIAS_CAL_MEASUREMENT = (0x0338);

	public static final int RFTC_ERR_PA_BIAS_CAL_NOT_FOUND = (0x0339);

	public static final int RFTC_ERR_GROSSGAIN_CONFIG_INVALID = (0x033A);

	public static final int RFTC_ERR_SJC_NOT_AVAILABLE_R500 = (0x033B);
	
	public static final int RFTC_ERR_GROSSGAIN_CALIBRATION = (0x033C);

	// Possible IOINT error return codes
	public static final int IO_INVAL_RDMASK = (0x0401);
	/**
	 * IOINT codes begin at 0x0401 rather than 0x0400 and run to IO_INVAL_NV_SECTOR (0x0414).
	 */
	public static final int IO_INVAL_WRMASK = (0x0402);
	public static final int IO_INVAL_PTR_RAM = (0x0403);
	public static final int IO_INVAL_PTR_NV = (0x0404);
	public static final int IO_INVAL_PTR_NV_ALIGN = (0x0405);
	public static final int IO_NV_LOCK_ERR = (0x0406);
	public static final int IO_NV_PROG_ERR = (0x0407);

	public static final int IO_OEMCFG_ADDR_BOUNDS = (0x0408);
	public static final int IO_OEMCFG_NV_BOUNDS = (0x0409);
	public static final int IO_OEMCFG_FMT_KEY = (0x040A);
	public static final int IO_OEMCFG_FLUSH = (0x040B);
	public static final int IO_OEMCFG_FORMAT = (0x040C);
	public static final int IO_INVAL_IORSVD = (0x040D);
	public static final int IO_OEMCFG_STRING_TYPE = (0x040E);
	public static final int IO_OEMCFG_STRING_LENGTH = (0x040F);
	public static final int IO_OEMCFG_STRING_CHARACTER = (0x0410);
	public static final int IO_OEMCFG_STRING_CURRENT_INVALID = (0x0411);
	public static final int IO_OEMCFG_FORMAT_KEY_INVALID = (0x0412);
	public static final int IO_OEMCFG_FORMAT_CONFIGURATION_INVALID = (0x0413);
	public static final int IO_INVAL_NV_SECTOR = (0x0414);
	
	// Possible TILDENIF error return codes
	public static final int TILDENIF_ERR_ADDRMISMAT = (0x0601);
	/**
	 * The TILDENIF codes 0x0601 to 0x0604 equal other numbers in this class, such as
	 * ERROR_GPIO_OP_FAILED (0x601) and the HST_GPIO_OUTMSK address (0x0601), so the group a number
	 * came from has to travel with it.
	 */
	public static final int TILDENIF_ERR_RDFAILSAFE = (0x0602);
	public static final int TILDENIF_ERR_INVALPWRST = (0x0603);
	
	public static final int TILDENIF_ERR_INVALID_SETTING_R500 = (0x0604);
	
	// Possible BIST error return codes
	public static final int BIST_ERR_RF_IO_REG_CHK = 0x0701;
	/**
	 * The two BIST codes, 0x0701 and 0x0702, are also the addresses of HST_ANT_DESC_SEL and
	 * HST_ANT_DESC_CFG.
	 */
	public static final int BIST_ERR_RF_REG_BITS = 0x0702;

	// NV Memory Update
	public static final int NVMEMUPD_REBOOT_DELAY_MS = 5000;
	/**
	 * The three NVMEMUPD_ timing values are 5000, 15000 and 10000; only the first carries _MS in
	 * its name, and the receive timeout is the longest of the three.
	 */
	public static final int NVMEMUPD_MAC_RX_TIMEOUT = 15000; // If this times
																// out, then the
																// connection to
																// the mac has
																// been lost.
	public static final int NVMEMUPD_MAC_TX_TIMEOUT = 10000; // If this times
																// out, then the
																// connection to
																// the mac has
																// been lost.

	// Static return definitions
	public final static int NVMEMUPD_STAT_UPD_SUCCESS = (0x00);
	/**
	 * The status codes run contiguously from 0x00 to 0x11, 18 values, with
	 * NVMEMUPD_STAT_RESERVED_01 and NVMEMUPD_STAT_RESERVED_02 holding 0x01 and 0x0C.
	 */
	public final static int NVMEMUPD_STAT_RESERVED_01 = (0x01);
	public final static int NVMEMUPD_STAT_WR_FAIL = (0x02);
	public final static int NVMEMUPD_STAT_UNK_CMD = (0x03);
	public final static int NVMEMUPD_STAT_CMD_IGN = (0x04);
	public final static int NVMEMUPD_STAT_BNDS = (0x05);
	public final static int NVMEMUPD_STAT_MAGIC = (0x06);
	public final static int NVMEMUPD_STAT_PKTLEN = (0x07);
	public final static int NVMEMUPD_STAT_EXIT_ERR = (0x08);
	public final static int NVMEMUPD_STAT_EXIT_SUCCESS = (0x09);
	public final static int NVMEMUPD_STAT_EXIT_NOWRITES = (0x0A);
	public final static int NVMEMUPD_STAT_GEN_RXPKT_ERR = (0x0B);
	public final static int NVMEMUPD_STAT_RESERVED_02 = (0x0C);
	public final static int NVMEMUPD_STAT_INT_MEM_BNDS = (0x0D);
	public final static int NVMEMUPD_STAT_ENTRY_OK = (0x0E);
	public final static int NVMEMUPD_STAT_RXPKT_MAX = (0x0F);
	public final static int NVMEMUPD_STAT_RX_TO = (0x10);
	public final static int NVMEMUPD_STAT_CRC_ERR = (0x11);
	/**
	 * NVMEMUPD_STAT_LAST is tied to NVMEMUPD_STAT_CRC_ERR rather than written as 0x11, so a check
	 * status <= NVMEMUPD_STAT_LAST follows the code it names. A status added after CRC_ERR needs
	 * LAST pointed at it.
	 */
	public final static int NVMEMUPD_STAT_LAST = NVMEMUPD_STAT_CRC_ERR;

	// Indy OEMCFG Definitions

	public static final int OEMCFG_XMIT_GAIN_PROG_MIDMATCH_ENABLE = (1 << 0);
	/**
	 * The four OEMCFG_XMIT_GAIN_PROG_ flags are bits 0 to 3 (1, 2, 4, 8), so they combine with |
	 * and the full set is 0x0F.
	 */
	public static final int OEMCFG_XMIT_GAIN_PROG_INMATCH_ENABLE = (1 << 1);
	public static final int OEMCFG_XMIT_GAIN_PROG_RFU1_ENABLE = (1 << 2);
	public static final int OEMCFG_XMIT_GAIN_PROG_RFU2_ENABLE = (1 << 3);

	public static final int OEMCFG_PHYS_HOST_IF_USB = (0x00);
	public static final int OEMCFG_PHYS_HOST_IF_UART = (0x01);
	/**
	 * OEMCFG_PHYS_HOST_IF_MAX equals OEMCFG_PHYS_HOST_IF_UART, so the valid interface values are 0
	 * and 1, and a test v <= OEMCFG_PHYS_HOST_IF_MAX passes exactly those for non-negative v.
	 */
	public static final int OEMCFG_PHYS_HOST_IF_MAX = (0x01);
	/**
	 * OEMCFG_PHYS_HOST_IF_NONE is 0xFF, far above the maximum, so it fails that test and stands
	 * apart from the real choices.
	 */
	public static final int OEMCFG_PHYS_HOST_IF_NONE = (0xFF);

	/**
	 * The forward-power compensation options are consecutive values, not distinct bits: 0x01 |
	 * 0x02 = 0x03 matches no constant.
	 */
	public static final int OEMCFG_FWDPWRDET_COMPOPTION_NONE = (0x00);
	public static final int OEMCFG_FWDPWRDET_COMPOPTION_TEMP = (0x01);
	public static final int OEMCFG_FWDPWRDET_COMPOPTION_FREQ = (0x02);

	/**
	 * OEM configuration addresses start at 0x0000 and are listed in rising order, and each
	 * OEMCFGADDR_x has an OEMCFGLEN_x with the same suffix further down. Where one field directly
	 * follows another, address plus length gives the next address: OEMCFGADDR_PBA_NUM 0x0004 plus
	 * OEMCFGLEN_PBA_NUM 4 gives 0x0008, which is OEMCFGADDR_CHECKSUM.
	 */
	public static final int OEMCFGADDR_WW_YEAR = (0x0000);
	public static final int OEMCFGADDR_MON_DAY_MIN_SEC = (0x0001);
	public static final int OEMCFGADDR_VEND_SITE_CODE1 = (0x0002);
	public static final int OEMCFGADDR_VEND_SITE_CODE2 = (0x0003);
	public static final int OEMCFGADDR_PBA_NUM = (0x0004);
	public static final int OEMCFGADDR_CHECKSUM = (0x0008);

	public static final int OEMCFGADDR_SKU_CAP_CODE = (0x0009);
	public static final int OEMCFGADDR_OEM_CODE = (0x000A);
	public static final int OEMCFGADDR_OEM_VERSION = (0x000B);
	public static final int OEMCFGADDR_OEM_CONTENT_ID = (0x000C);
	public static final int OEMCFGADDR_USB_VID = (0x000D);

	public static final int OEMCFGADDR_USB_PID = (0x000E);
	/**
	 * Each name string is a header of length 1 followed by a string of length 39, 40 in all,
	 * matching OEMCFGBASESIZE_MFG_NAME. 0x0010 + 39 = 0x0037 is where the product-name header
	 * begins, and the same step of 40 leads from 0x0037 to 0x005F and from there to 0x0087, which
	 * is OEMCFGADDR_ANT_AVAIL.
	 */
	public static final int OEMCFGADDR_MFG_NAME_HEADER = (0x000F);
	public static final int OEMCFGADDR_MFG_NAME_STRING = (0x0010);
	public static final int OEMCFGADDR_PROD_NAME_HEADER = (0x0037);
	public static final int OEMCFGADDR_PROD_NAME_STRING = (0x0038);

	public static final int OEMCFGADDR_SERIAL_NUM_HEADER = (0x005F);
	public static final int OEMCFGADDR_SERIAL_NUM_STRING = (0x0060);
	public static final int OEMCFGADDR_ANT_AVAIL = (0x0087);
	public static final int OEMCFGADDR_GPIO_AVAIL = (0x0088);
	public static final int OEMCFGADDR_LED_AVAIL = (0x0089);

	public static final int OEMCFGADDR_DC_OFFSET_COEFF = (0x008A);
	
	public static final int OEMCFGADDR_PROTSCH_TXTIME_OVHD = (0x008B);
	
	public static final int OEMCFGADDR_DEFAULT_LINK_PROFILE = (0x008C);

	public static final int OEMCFGADDR_RESERVED_08D = (0x008D);
	public static final int OEMCFGADDR_RESERVED_08E = (0x008E);
	public static final int OEMCFGADDR_RESERVED_08F = (0x008F);

	public static final int OEMCFGADDR_RESERVED_090 = (0x0090);

	public static final int OEMCFGADDR_RFCAL_FWDPWR_A2 = (0x0091);
	public static final int OEMCFGADDR_RFCAL_FWDPWR_A1 = (0x0092);
	public static final int OEMCFGADDR_RFCAL_FWDPWR_A0 = (0x0093);

	public static final int OEMCFGADDR_GGAIN_NEG7_X = (0x0094);
	public static final int OEMCFGADDR_GGAIN_NEG5_X = (0x0095);
	public static final int OEMCFGADDR_GGAIN_NEG3_X = (0x0096);
	public static final int OEMCFGADDR_GGAIN_NEG1_X = (0x0097);
	public static final int OEMCFGADDR_GGAIN_PLUS1_X = (0x0098);
	public static final int OEMCFGADDR_GGAIN_PLUS3_X = (0x0099);
	public static final int OEMCFGADDR_GGAIN_PLUS5_X = (0x009A);
	public static final int OEMCFGADDR_GGAIN_PLUS7_X = (0x009B);

	public static final int OEMCFGADDR_RSSI_THRESHOLD = (0x009C);

	public static final int OEMCFGADDR_REGULATORY_REGION = (0x009D);

	public static final int OEMCFGADDR_HW_OPTIONS_FORMAT = (0x009E);

	/**
	 * HW_OPTIONS0 to HW_OPTIONSF are sixteen consecutive single entries, 0x009F to 0x00AE, so
	 * option n (0 to 15) sits at OEMCFGADDR_HW_OPTIONS0 + n; n = 0xF gives 0x00AE.
	 */
	public static final int OEMCFGADDR_HW_OPTIONS0 = (0x009F);
	public static final int OEMCFGADDR_HW_OPTIONS1 = (0x00A0);
	public static final int OEMCFGADDR_HW_OPTIONS2 = (0x00A1);
	public static final int OEMCFGADDR_HW_OPTIONS3 = (0x00A2);
	public static final int OEMCFGADDR_HW_OPTIONS4 = (0x00A3);
	public static final int OEMCFGADDR_HW_OPTIONS5 = (0x00A4);
	public static final int OEMCFGADDR_HW_OPTIONS6 = (0x00A5);
	public static final int OEMCFGADDR_HW_OPTIONS7 = (0x00A6);
	public static final int OEMCFGADDR_HW_OPTIONS8 = (0x00A7);
	public static final int OEMCFGADDR_HW_OPTIONS9 = (0x00A8);
	public static final int OEMCFGADDR_HW_OPTIONSA = (0x00A9);
	public static final int OEMCFGADDR_HW_OPTIONSB = (0x00AA);
	public static final int OEMCFGADDR_HW_OPTIONSC = (0x00AB);
	public static final int OEMCFGADDR_HW_OPTIONSD = (0x00AC);
	public static final int OEMCFGADDR_HW_OPTIONSE = (0x00AD);
	public static final int OEMCFGADDR_HW_OPTIONSF = (0x00AE);

	public static final int OEMCFGADDR_RFCAL_FWDPWRTEMPCOMP_C0 = (0x00AF);
	public static final int OEMCFGADDR_RFCAL_FWDPWRTEMPCOMP_C1 = (0x00B0);
	public static final int OEMCFGADDR_RFCAL_FWDPWRTEMPCOMP_RFU = (0x00B1);

	public static final int OEMCFGADDR_RFCAL_FWDPWRFREQCOMP_C0 = (0x00B2);
	public static final int OEMCFGADDR_RFCAL_FWDPWRFREQCOMP_C1 = (0x00B3);
	public static final int OEMCFGADDR_RFCAL_FWDPWRFREQCOMP_RFU = (0x00B4);

	public static final int OEMCFGADDR_PROTSCH_TXTIME = (0x00B5);
	
	public static final int OEMCFGADDR_PROTSCH_FTIME =  (0x00B6);

	/**
	 * Five reserved entries, 0x00B7 to 0x00BB, bring the layout to 0x00BC, where the frequency
	 * configuration region begins.
	 */
	public static final int OEMCFGADDR_RESERVED_0B7 = (0x00B7);
	public static final int OEMCFGADDR_RESERVED_0B8 = (0x00B8);
	public static final int OEMCFGADDR_RESERVED_0B9 = (0x00B9);
	public static final int OEMCFGADDR_RESERVED_0BA = (0x00BA);
	public static final int OEMCFGADDR_RESERVED_0BB = (0x00BB);

	/**
	 * The three FREQCFG start addresses are one apart, 0x00BC to 0x00BE, while each has a length
	 * of 50. The region as a whole, OEMCFGBASE_FREQCFG 188 with OEMCFGBASESIZE_FREQCFG 150 = 3 ×
	 * 50, ends at 337, and the LBT entries begin right after at 0x0152 = 338.
	 */
	public static final int OEMCFGADDR_FREQCFG_CHAN_INFO = (0x00BC);
	public static final int OEMCFGADDR_FREQCFG_PLLDIVMULT = (0x00BD);
	public static final int OEMCFGADDR_FREQCFG_PLLDACCTL = (0x00BE);

	/**
	 * The LBT fields are laid end to end: 0x0152 + 5 = 0x0157, 0x0157 + 5 = 0x015C, 0x015C + 380 =
	 * 0x02D8, and 0x02D8 + 235 = 0x03C3, which is OEMCFGADDR_LBT_CFGOPTS1.
	 */
	public static final int OEMCFGADDR_LBT_CORDIC = (0x0152);
	public static final int OEMCFGADDR_LBT_RFU1 = (0x0157);
	public static final int OEMCFGADDR_LBT_REGCFG = (0x015C);
	public static final int OEMCFGADDR_LBT_RFU2 = (0x02D8);
	
	/**
	 * From 0x03C3 to 0x03DE every field has length 1 and the addresses step by one, so each
	 * calibration triple is three adjacent entries in A2, A1, A0 order.
	 */
	public static final int OEMCFGADDR_LBT_CFGOPTS1 = (0x03C3);

	public static final int OEMCFGADDR_BOOTOPTS = (0x03C4);
	
	public static final int OEMCFGADDR_SJC_CFG = (0x03C5);
	
	public static final int OEMCFGADDR_RFCAL_REVPWR_A2 = (0x03C6);
	public static final int OEMCFGADDR_RFCAL_REVPWR_A1 = (0x03C7);
	public static final int OEMCFGADDR_RFCAL_REVPWR_A0 = (0x03C8);

	public static final int OEMCFGADDR_CAL_AMBIENT_TEMP_A2 = (0x03C9);
	public static final int OEMCFGADDR_CAL_AMBIENT_TEMP_A1 = (0x03CA);
	public static final int OEMCFGADDR_CAL_AMBIENT_TEMP_A0 = (0x03CB);

	public static final int OEMCFGADDR_CAL_XCVR_TEMP_A2 = (0x03CC);
	public static final int OEMCFGADDR_CAL_XCVR_TEMP_A1 = (0x03CD);
	public static final int OEMCFGADDR_CAL_XCVR_TEMP_A0 = (0x03CE);

	public static final int OEMCFGADDR_CAL_ANT_SENSE_A2 = (0x03CF);
	public static final int OEMCFGADDR_CAL_ANT_SENSE_A1 = (0x03D0);
	public static final int OEMCFGADDR_CAL_ANT_SENSE_A0 = (0x03D1);
	
	public static final int OEMCFGADDR_XCVR_HEALTH_CHECK_CFG = (0x03D2);

	public static final int OEMCFGADDR_CAL_PA_TEMP_A2 = (0x03D3);
	public static final int OEMCFGADDR_CAL_PA_TEMP_A1 = (0x03D4);
	public static final int OEMCFGADDR_CAL_PA_TEMP_A0 = (0x03D5);

	public static final int OEMCFGADDR_CAL_PA_CURRENT_A2 = (0x03D6);
	public static final int OEMCFGADDR_CAL_PA_CURRENT_A1 = (0x03D7);
	public static final int OEMCFGADDR_CAL_PA_CURRENT_A0 = (0x03D8);

	public static final int OEMCFGADDR_CAL_PA_BIAS_DAC = (0x03D9); 

	public static final int OEMCFGADDR_AUTO_LOW_POWER_CONFIG = (0x03DA);
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CMD_0 = (0x03DB);
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CMD_1 = (0x03DC);
	public static final int OEMCFGADDR_AUTO_LOW_POWER_CMD_2 = (0x03DD);

	public static final int OEMCFGADDR_CAL_EPC_RSSI = (0x03DE);
	
	/**
	 * EXPANSION_0 fills 0x03DF to 0x03FD: 0x03DF + 31 = 0x03FE, the address of
	 * OEMCFGADDR_BL_SERIAL_NUMBER_OPTIONS.
	 */
	public static final int OEMCFGADDR_EXPANSION_0 = (0x03DF);

	public static final int OEMCFGADDR_BL_SERIAL_NUMBER_OPTIONS = (0x03FE);

	public static final int OEMCFGADDR_GROSSGAIN_CONFIG = (0x03FF);

	/**
	 * OEMCFGADDR_CAL_GROSSGAIN_VALUE starts at 0x0400 (1024) and spans 32 entries, so
	 * OEMCFGADDR_EXPANSION_1 follows at 0x0400 + 32 = 0x0420.
	 */
	public static final int OEMCFGADDR_CAL_GROSSGAIN_VALUE = (0x0400);

	/**
	 * 0x0420 + 224 = 0x0500, the start of the 256-entry customer area, which in turn ends where
	 * custom link profile 0 begins at 0x0600.
	 */
	public static final int OEMCFGADDR_EXPANSION_1 = (0x0420);

	public static final int OEMCFGADDR_CUSTOMER = (0x0500);

	/**
	 * A custom link profile takes 816 entries: two single headers, a 46-entry _MAC part and a
	 * 768-entry _INDY part. Worked for profile 0: 0x0600 + 1 + 1 = 0x0602, 0x0602 + 46 = 0x0630,
	 * 0x0630 + 768 = 0x0930, which is where profile 1 begins.
	 */
	public static final int OEMCFGADDR_CUSTOM_LPROF0_HEADER_1 = (0x0600);
	public static final int OEMCFGADDR_CUSTOM_LPROF0_HEADER_2 = (0x0601);
	public static final int OEMCFGADDR_CUSTOM_LPROF0_MAC = (0x0602);
	public static final int OEMCFGADDR_CUSTOM_LPROF0_INDY = (0x0630);

	/**
	 * Profile 1 repeats the same layout 0x0330 (816) higher, so each of its four addresses equals
	 * the profile 0 address plus 0x0330, and it ends at 0x0930 + 816 = 0x0C60.
	 */
	public static final int OEMCFGADDR_CUSTOM_LPROF1_HEADER_1 = (0x0930);
	public static final int OEMCFGADDR_CUSTOM_LPROF1_HEADER_2 = (0x0931);
	public static final int OEMCFGADDR_CUSTOM_LPROF1_MAC = (0x0932);
	public static final int OEMCFGADDR_CUSTOM_LPROF1_INDY = (0x0960);

	/**
	 * OEMCFGBASE_REGINIT (3168, that is 0x0C60) with OEMCFGBASESIZE_REGINIT 512 = 256 + 256 gives
	 * the init region 0x0C60 to 0x0E5F.
	 */
	public static final int OEMCFGADDR_REG_INIT_CTRL = (0x0C60);
	public static final int OEMCFGADDR_REG_INIT_DATA = (0x0C61);

	/**
	 * EXPANSION_2 runs from 0x0E60 to 0x0E60 + 4502 = 0x1FF6, leaving the two OEM_AUTO_INIT
	 * entries, 0x1FF6 and 0x1FF7, at the top of the area.
	 */
	public static final int OEMCFGADDR_EXPANSION_2 = (0x0E60);

	public static final int OEMCFGADDR_OEM_AUTO_INIT_1 = (0x1FF6);
	public static final int OEMCFGADDR_OEM_AUTO_INIT_2 = (0x1FF7);

	/**
	 * Lengths are in the same units as the OEMCFGADDR_ values, so for fields laid end to end
	 * OEMCFGADDR_x + OEMCFGLEN_x is the first address past field x.
	 */
	public static final int OEMCFGLEN_WW_YEAR = (1);
	public static final int OEMCFGLEN_MON_DAY_MIN_SEC = (1);
	public static final int OEMCFGLEN_VEND_SITE_CODE1 = (1);
	public static final int OEMCFGLEN_VEND_SITE_CODE2 = (1);
	public static final int OEMCFGLEN_PBA_NUM = (4);
	public static final int OEMCFGLEN_CHECKSUM = (1);
	
	public static final int OEMCFGLEN_SKU_CAP_CODE = (1);
	public static final int OEMCFGLEN_OEM_CODE = (1);
	public static final int OEMCFGLEN_OEM_VERSION = (1);
	public static final int OEMCFGLEN_OEM_CONTENT_ID = (1);
	public static final int OEMCFGLEN_USB_VID = (1);
	
	public static final int OEMCFGLEN_USB_PID = (1);
	public static final int OEMCFGLEN_MFG_NAME_HEADER = (1);
	public static final int OEMCFGLEN_MFG_NAME_STRING = (39);
	public static final int OEMCFGLEN_PROD_NAME_HEADER = (1);
	public static final int OEMCFGLEN_PROD_NAME_STRING = (39);
	
	public static final int OEMCFGLEN_SERIAL_NUM_HEADER = (1);
	public static final int OEMCFGLEN_SERIAL_NUM_STRING = (39);
	public static final int OEMCFGLEN_ANT_AVAIL = (1);
	public static final int OEMCFGLEN_GPIO_AVAIL = (1);
	public static final int OEMCFGLEN_LED_AVAIL = (1);
		
	public static final int OEMCFGLEN_DC_OFFSET_COEFF = (1);
	
	public static final int OEMCFGLEN_PROTSCH_TXTIME_OVHD = (1);

	public static final int OEMCFGLEN_DEFAULT_LINK_PROFILE = (1);
	
	public static final int OEMCFGLEN_RESERVED_08D = (1);
	public static final int OEMCFGLEN_RESERVED_08E = (1);
	public static final int OEMCFGLEN_RESERVED_08F = (1);
	
	public static final int OEMCFGLEN_RESERVED_090 = (1);

	public static final int OEMCFGLEN_RFCAL_FWDPWR_A2 = (1);
	public static final int OEMCFGLEN_RFCAL_FWDPWR_A1 = (1);
	public static final int OEMCFGLEN_RFCAL_FWDPWR_A0 = (1);
	
	public static final int OEMCFGLEN_GGAIN_NEG7_X = (1);
	public static final int OEMCFGLEN_GGAIN_NEG5_X = (1);
	public static final int OEMCFGLEN_GGAIN_NEG3_X = (1);
	public static final int OEMCFGLEN_GGAIN_NEG1_X = (1);
	public static final int OEMCFGLEN_GGAIN_PLUS1_X = (1);
	public static final int OEMCFGLEN_GGAIN_PLUS3_X = (1);
	public static final int OEMCFGLEN_GGAIN_PLUS5_X = (1);
	public static final int OEMCFGLEN_GGAIN_PLUS7_X = (1);

	public static final int OEMCFGLEN_RSSI_THRESHOLD = (1);
	
	public static final int OEMCFGLEN_REGULATORY_REGION = (1);
	
	public static final int OEMCFGLEN_HW_OPTIONS_FORMAT = (1);
	
	public static final int OEMCFGLEN_HW_OPTIONS0 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS1 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS2 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS3 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS4 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS5 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS6 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS7 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS8 = (1);
	public static final int OEMCFGLEN_HW_OPTIONS9 = (1);
	public static final int OEMCFGLEN_HW_OPTIONSA = (1);
	public static final int OEMCFGLEN_HW_OPTIONSB = (1);
	public static final int OEMCFGLEN_HW_OPTIONSC = (1);
	public static final int OEMCFGLEN_HW_OPTIONSD = (1);
	public static final int OEMCFGLEN_HW_OPTIONSE = (1);
	public static final int OEMCFGLEN_HW_OPTIONSF = (1);

	public static final int OEMCFGLEN_RFCAL_FWDPWRTEMPCOMP_C0 = (1);
	public static final int OEMCFGLEN_RFCAL_FWDPWRTEMPCOMP_C1 = (1);
	public static final int OEMCFGLEN_RFCAL_FWDPWRTEMPCOMP_RFU = (1);
	
	public static final int OEMCFGLEN_RFCAL_FWDPWRFREQCOMP_C0 = (1);
	public static final int OEMCFGLEN_RFCAL_FWDPWRFREQCOMP_C1 = (1);
	public static final int OEMCFGLEN_RFCAL_FWDPWRFREQCOMP_RFU = (1);

	public static final int OEMCFGLEN_PROTSCH_TXTIME =  (1);
	
	public static final int OEMCFGLEN_PROTSCH_FTIME =  (1);
	
	public static final int OEMCFGLEN_RESERVED_0B7 = (1);
	public static final int OEMCFGLEN_RESERVED_0B8 = (1);
	public static final int OEMCFGLEN_RESERVED_0B9 = (1);
	public static final int OEMCFGLEN_RESERVED_0BA = (1);
	public static final int OEMCFGLEN_RESERVED_0BB = (1);

	/**
	 * The three FREQCFG lengths of 50 add to 150, the OEMCFGBASESIZE_FREQCFG value.
	 */
	public static final int OEMCFGLEN_FREQCFG_CHAN_INFO = (50);
	public static final int OEMCFGLEN_FREQCFG_PLLDIVMULT = (50);
	public static final int OEMCFGLEN_FREQCFG_PLLDACCTL = (50);
	
	public static final int OEMCFGLEN_LBT_CORDIC = (5);
	public static final int OEMCFGLEN_LBT_RFU1 = (5);
	public static final int OEMCFGLEN_LBT_REGCFG = (380);
	public static final int OEMCFGLEN_LBT_RFU2 = (235);
	
	public static final int OEMCFGLEN_LBT_CFGOPTS1 = (1);
	
	public static final int OEMCFGLEN_BOOTOPTS = (1);
	
	public static final int OEMCFGLEN_SJC_CFG = (1);
	
	public static final int OEMCFGLEN_RFCAL_REVPWR_A2 = (1);
	public static final int OEMCFGLEN_RFCAL_REVPWR_A1 = (1);
	public static final int OEMCFGLEN_RFCAL_REVPWR_A0 = (1);

	public static final int OEMCFGLEN_CAL_AMBIENT_TEMP_A2 = (1);
	public static final int OEMCFGLEN_CAL_AMBIENT_TEMP_A1 = (1);
	public static final int OEMCFGLEN_CAL_AMBIENT_TEMP_A0 = (1);
	
	public static final int OEMCFGLEN_CAL_XCVR_TEMP_A2 = (1);
	public static final int OEMCFGLEN_CAL_XCVR_TEMP_A1 = (1);
	public static final int OEMCFGLEN_CAL_XCVR_TEMP_A0 = (1);

	public static final int OEMCFGLEN_CAL_ANT_SENSE_A2 = (1);
	public static final int OEMCFGLEN_CAL_ANT_SENSE_A1 = (1);
	public static final int OEMCFGLEN_CAL_ANT_SENSE_A0 = (1);
	
	public static final int OEMCFGLEN_XCVR_HEALTH_CHECK_CFG = (1);
	
	public static final int OEMCFGLEN_CAL_PA_TEMP_A2 = (1);
	public static final int OEMCFGLEN_CAL_PA_TEMP_A1 = (1);
	public static final int OEMCFGLEN_CAL_PA_TEMP_A0 = (1);

	public static final int OEMCFGLEN_CAL_PA_CURRENT_A2 = (1);
	public static final int OEMCFGLEN_CAL_PA_CURRENT_A1 = (1);
	public static final int OEMCFGLEN_CAL_PA_CURRENT_A0 = (1);

	public static final int OEMCFGLEN_CAL_PA_BIAS_DAC = (1);

	public static final int OEMCFGLEN_AUTO_LOW_POWER_CONFIG = (1);
	public static final int OEMCFGLEN_AUTO_LOW_POWER_CMD_0 = (1);
	public static final int OEMCFGLEN_AUTO_LOW_POWER_CMD_1 = (1);
	public static final int OEMCFGLEN_AUTO_LOW_POWER_CMD_2 = (1);

	public static final int OEMCFGLEN_CAL_EPC_RSSI = (1);
	
	/**
	 * EXPANSION_0's 31 entries plus BL_SERIAL_NUMBER_OPTIONS (1) and GROSSGAIN_CONFIG (1) take the
	 * layout from 991 to 991 + 31 + 1 + 1 = 1024.
	 */
	public static final int OEMCFGLEN_EXPANSION_0 = (31);

	public static final int OEMCFGLEN_BL_SERIAL_NUMBER_OPTIONS = (1);

	public static final int OEMCFGLEN_GROSSGAIN_CONFIG = (1);

	public static final int OEMCFGLEN_CAL_GROSSGAIN_VALUE = (32);

	public static final int OEMCFGLEN_EXPANSION_1 = (224);

	
	public static final int OEMCFGLEN_CUSTOMER = (256);

	public static final int OEMCFGLEN_CUSTOM_LPROF0_HEADER_1 = (1);
	public static final int OEMCFGLEN_CUSTOM_LPROF0_HEADER_2 = (1);
	public static final int OEMCFGLEN_CUSTOM_LPROF0_MAC = (46);
	public static final int OEMCFGLEN_CUSTOM_LPROF0_INDY = (768);

	public static final int OEMCFGLEN_CUSTOM_LPROF1_HEADER_1 = (1);
	public static final int OEMCFGLEN_CUSTOM_LPROF1_HEADER_2 = (1);
	public static final int OEMCFGLEN_CUSTOM_LPROF1_MAC = (46);
	public static final int OEMCFGLEN_CUSTOM_LPROF1_INDY = (768);

	public static final int OEMCFGLEN_REG_INIT_CTRL = (256);
	public static final int OEMCFGLEN_REG_INIT_DATA = (256);
	
	/**
	 * 4502 is exactly the distance from 3680 to 8182, so a field inserted ahead of OEM_AUTO_INIT_1
	 * has to come out of this length to keep that address at 0x1FF6.
	 */
	public static final int OEMCFGLEN_EXPANSION_2 = (4502);

	public static final int OEMCFGLEN_OEM_AUTO_INIT_1 = (1);
	public static final int OEMCFGLEN_OEM_AUTO_INIT_2 =  (1);

	/**
	 * Each OEMCFGBASE_ value is the start of the matching OEMCFGADDR_ field written in decimal: 15
	 * = 0x000F for the manufacturer-name header, 188 = 0x00BC for FREQCFG, 1536 = 0x0600 for link
	 * profile 0.
	 */
	public static final int OEMCFGBASE_PBA_NUM = (4);
	public static final int OEMCFGBASE_MFG_NAME = (15);
	public static final int OEMCFGBASE_PROD_NAME = (55);
	public static final int OEMCFGBASE_SERIAL_NUM = (95);
	public static final int OEMCFGBASE_FREQCFG = (188);
	public static final int OEMCFGBASE_LBT_CORDIC = (338);
	public static final int OEMCFGBASE_LBT_RFU1 = (343);
	public static final int OEMCFGBASE_LBT_REGCFG = (348);
	public static final int OEMCFGBASE_LBT_RFU2 = (728);
	public static final int OEMCFGBASE_EXPANSION_0 = (991);
	/**
	 * OEMCFGBASE_CAL_GROSSGAIN (1023) is the address of OEMCFGADDR_GROSSGAIN_CONFIG, 0x03FF, even
	 * though the suffix differs.
	 */
	public static final int OEMCFGBASE_CAL_GROSSGAIN = (1023);
	public static final int OEMCFGBASE_CAL_GROSSGAIN_VALUE = (1024);
	public static final int OEMCFGBASE_EXPANSION_1 = (1056);
	public static final int OEMCFGBASE_CUSTOMER = (1280);
	public static final int OEMCFGBASE_CUSTOM_LPROF0 = (1536);
	public static final int OEMCFGBASE_CUSTOM_LPROF1 = (2352);
	public static final int OEMCFGBASE_REGINIT = (3168);
	public static final int OEMCFGBASE_EXPANSION_2 = (3680);

	/**
	 * Each OEMCFGBASESIZE_ value is the span of the region that starts at the matching
	 * OEMCFGBASE_; for example 348 + 380 = 728, the next base. From OEMCFGBASE_CUSTOMER onward the
	 * regions chain with no gaps: 1280 + 256 = 1536, 1536 + 816 = 2352, 2352 + 816 = 3168, 3168 +
	 * 512 = 3680, 3680 + 4502 = 8182.
	 */
	public static final int OEMCFGBASESIZE_PBA_NUM = (4);
	public static final int OEMCFGBASESIZE_MFG_NAME = (40);
	public static final int OEMCFGBASESIZE_PROD_NAME = (40);
	public static final int OEMCFGBASESIZE_SERIAL_NUM = (40);
	public static final int OEMCFGBASESIZE_FREQCFG = (150);
	public static final int OEMCFGBASESIZE_LBT_CORDIC = (5);
	public static final int OEMCFGBASESIZE_LBT_RFU1 = (5);
	public static final int OEMCFGBASESIZE_LBT_REGCFG = (380);
	public static final int OEMCFGBASESIZE_LBT_RFU2 = (235);
	public static final int OEMCFGBASESIZE_EXPANSION_0 = (31);
	public static final int OEMCFGBASESIZE_CAL_GROSSGAIN = (1);
	public static final int OEMCFGBASESIZE_CAL_GROSSGAIN_VALUE = (32);
	public static final int OEMCFGBASESIZE_EXPANSION_1 = (224);
	public static final int OEMCFGBASESIZE_CUSTOMER = (256);
	public static final int OEMCFGBASESIZE_CUSTOM_LPROF0 = (816);
	public static final int OEMCFGBASESIZE_CUSTOM_LPROF1 = (816);
	public static final int OEMCFGBASESIZE_REGINIT = (512);
	public static final int OEMCFGBASESIZE_EXPANSION_2 = (4502);
	
	/**
	 * OEMCFGADDR_FIRST and OEMCFGADDR_LAST bound the area inclusively; OEMCFGADDR_LAST equals
	 * OEMCFGADDR_OEM_AUTO_INIT_2 (0x1FF7), the highest field address in this class.
	 */
	public static final int OEMCFGADDR_FIRST = (0x0000);
	public static final int OEMCFGADDR_LAST = (0x1FF7);
	
	/**
	 * 0x1FF7 + 1 = 0x1FF8 = 8184 positions, so a valid address a satisfies OEMCFGADDR_FIRST <= a
	 * && a < OEMCFG_SIZE.
	 */
	public static final int OEMCFG_SIZE = (OEMCFGADDR_LAST + 1); // +1 for the inclusive offset
	

	// TagSel State Definitions
	public static final int RFID_18K6C_QUERYREP = (0x00); // from Sel to Arbitrate
	/**
	 * These tag command codes, QUERYREP on the line above included, are ISO 18000-6C command
	 * codes, and they differ in bit length: QUERYREP and ACK fit in 2 bits, QUERY, QUERYADJ and
	 * SELECT in 4, and the 0xC0 group in 8, so the int alone does not carry how many bits a code
	 * takes.
	 */
	public static final int RFID_18K6C_ACK = (0x01); // from Reply to Acknowledged
	public static final int RFID_18K6C_QUERY = (0x08); // from Ready to Arbitrate
	public static final int RFID_18K6C_QUERYADJ = (0x09); // from Arbitrate to Arbitrate/Reply
	public static final int RFID_18K6C_SELECT = (0x0A); // from any state to Sel
	public static final int RFID_18K6C_NAK = (0xC0); // from Reply, Acknowledged to Arbitrate
	public static final int RFID_18K6C_REQRN = (0xC1); // from Acknowledged to Open
	public static final int RFID_18K6C_READ = (0xC2); // from Open, Secured to Open, Secured
	public static final int RFID_18K6C_WRITE = (0xC3); // from Open, Secured to Open, Secured
	public static final int RFID_18K6C_KILL = (0xC4); // from Open, Secured to Killed
	public static final int RFID_18K6C_LOCK = (0xC5); // from Open, Secured to Open, Secured
	public static final int RFID_18K6C_ACCESS = (0xC6); // from Open to Secured
	/**
	 * BLOCKWRITE (0xC7) and BLOCKERASE (0xC8) extend the run that starts at NAK (0xC0) by one each
	 * after ACCESS (0xC6).
	 */
	public static final int RFID_18K6C_BLOCKWRITE = (0xC7);
	public static final int RFID_18K6C_BLOCKERASE = (0xC8);
	/**
	 * RFID_18K6C_QT (0xE0) lies outside the 0xC0 to 0xC8 run.
	 */
	public static final int RFID_18K6C_QT = (0xE0);

	// Packet Class Definitions
	public static final int RFID_PACKET_CLASS_COMMON = (0x00);
	/**
	 * Packet classes are 0x00 to 0x04, and RFID_PACKET_CLASS_LAST (0x05) is one past the last, so
	 * a class k is known when k < RFID_PACKET_CLASS_LAST.
	 */
	public static final int RFID_PACKET_CLASS_DIAGNOSTICS = (0x01);
	public static final int RFID_PACKET_CLASS_STATUS = (0x02);
	public static final int RFID_PACKET_CLASS_RESERVED = (0x03);
	public static final int RFID_PACKET_CLASS_DEBUG = (0x04);
	public static final int RFID_PACKET_CLASS_LAST = (0x05);
	/**
	 * The class mask, the shift and RFID_PACKET_NUMBER_MASK split a 16-bit packet code: the class
	 * is (code >> 12) & 0x000F, the top four bits, and the number is code & 0x0FFF, the low
	 * twelve. Worked: 0x2005 gives class 0x2 (RFID_PACKET_CLASS_STATUS) and number 0x005, and (0x2
	 * << 12) | 0x005 rebuilds 0x2005.
	 */
	public static final int RFID_PACKET_CLASS_MASK = (0x000F);
	public static final int RFID_PACKET_CLASS_SHIFT = (12);
	public static final int RFID_PACKET_NUMBER_MASK = (0x0FFF);

	/**
	 * PROT_ACCESS_ERROR_FAIL is 0xFFFF, all sixteen bits set, well above the run 0x0000 to 0x0009
	 * used by PROT_ACCESS_ERROR_NONE and the specific access errors.
	 */
	public static final int PROT_ACCESS_ERROR_FAIL = (0xFFFF);
	public static final int PROT_ACCESS_ERROR_NONE = (0x0000);
	public static final int PROT_ACCESS_ERROR_HANDLE_MISMATCH = (0x0001);
	public static final int PROT_ACCESS_ERROR_BAD_CRC = (0x0002);
	public static final int PROT_ACCESS_ERROR_NO_REPLY = (0x0003);
	public static final int PROT_ACCESS_ERROR_INVALID_PASSWORD = (0x0004);
	public static final int PROT_ACCESS_ERROR_ZERO_KILL_PASSWORD = (0x0005);
	public static final int PROT_ACCESS_ERROR_TAG_LOST = (0x0006);
	public static final int PROT_ACCESS_ERROR_CMD_FORMAT_ERROR = (0x0007);
	public static final int PROT_ACCESS_ERROR_READ_COUNT_INVALID = (0x0008);
	public static final int PROT_ACCESS_ERROR_RETRY_COUNT_EXCEEDED = (0x0009);

	// Backscattered Errors
	public static final int BACKSCATTER_OTHER_ERROR = 0;
	/**
	 * The backscattered error values 0, 3, 4, 11 and 15 all fit in four bits.
	 */
	public static final int BACKSCATTER_MEM_OVERRUN = 3;
	public static final int BACKSCATTER_MEM_LOCKED = 4;
	public static final int BACKSCATTER_INSUFFICIENT_POWER = 11;
	public static final int BACKSCATTER_NONSPECIFIC_ERROR = 15;

	/**
	 * SEL_TARGET_ values 0 to 4 fit a three-bit field; 0 to 3 follow the session numbers in their
	 * names and 4 is the selected flag.
	 */
	public static final int SEL_TARGET_INVENTORY_S0 = 0;
	public static final int SEL_TARGET_INVENTORY_S1 = 1;
	public static final int SEL_TARGET_INVENTORY_S2 = 2;
	public static final int SEL_TARGET_INVENTORY_S3 = 3;
	public static final int SEL_TARGET_SELECTED = 4;

	/**
	 * SEL_ACTION_ values 0 to 7 cover all eight values of a three-bit field, so any three-bit
	 * input maps to exactly one of these names.
	 */
	public static final int SEL_ACTION_ASLINVA_DSLINVB = 0;
	public static final int SEL_ACTION_ASLINVA_NOTHING = 1;
	public static final int SEL_ACTION_NOTHING_DSLINVB = 2;
	public static final int SEL_ACTION_NSLINVS_NOTHING = 3;
	public static final int SEL_ACTION_DSLINVB_ASLINVA = 4;
	public static final int SEL_ACTION_DSLINVB_NOTHING = 5;
	public static final int SEL_ACTION_NOTHING_ASLINVA = 6;
	public static final int SEL_ACTION_NOTHING_NSLINVS = 7;

	public static final int RF_REGION_FCC = 0;
	public static final int RF_REGION_ETSI = 1;
	public static final int RF_REGION_JAPAN = 2;

	/**
	 * The ERROR_ codes from here on form their own numbering, grouped in steps of 0x100: 0x0xx for
	 * packet errors, 0x1xx communication, 0x2xx RF, 0x3xx protocol, 0x4xx firmware, 0x5xx system
	 * and 0x6xx GPIO. ERROR_PCK_ values 1 to 9 equal CSM_ERR_ codes 1 to 9, so an int has to be
	 * kept with its source to be read.
	 */
	public static final int ERROR_PCK_TYPE_NOT_FOUND = 0x01;
	public static final int ERROR_PCK_TYPE_MISMATCH = 0x02;
	public static final int ERROR_PCK_TYPE_NOT_SUPPORTED = 0x03;
	public static final int ERROR_PCK_INVALID_DATA = 0x04;
	public static final int ERROR_PCK_TOO_LONG = 0x05;
	public static final int ERROR_PCK_UNEXPECTED_LENGTH = 0x06;
	public static final int ERROR_PCK_INVALID_RESERVED = 0x07;
	public static final int ERROR_PCK_INVALID_ANTENNA = 0x08;
	public static final int ERROR_PCK_INVALID_RSSI = 0x9;

	public static final int ERROR_COMM_INVALID_PORT = 0x100;
	public static final int ERROR_COMM_PORT_IN_USE = 0x101;
	public static final int ERROR_COMM_PORT_UNSUPPORTED_OP = 0x102;
	public static final int ERROR_COMM_IO_PROBLEM = 0x103;
	public static final int ERROR_COMM_TIMEOUT = 0x104;
	public static final int ERROR_COMM_PORT_NOT_DEFINED = 0x105;
	public static final int ERROR_COMM_TRANSPORT_NOT_DEFINED = 0x106;

	/**
	 * ERROR_RF_CANNOT_STOP_OPERATION (0x200) and ERROR_PROTO_ADDRESS_MISMATCH (0x300) equal
	 * PROTOCOL_ERR_TRUNCATION_UNSUPPORTED and RFTC_ERR_BADFRQCHAN above, another case where one
	 * number appears in two lists.
	 */
	public static final int ERROR_RF_CANNOT_STOP_OPERATION = 0x200;
	public static final int ERROR_RF_OP_ERROR = 0x201;
	public static final int ERROR_RF_UNSUPPORTED_OPTION = 0x202;
	public static final int ERROR_RF_CONF_ERROR = 0x203;

	public static final int ERROR_PROTO_ADDRESS_MISMATCH = 0x300;
	public static final int ERROR_PROTO_COMM_ACTIVE = 0x301;
	public static final int ERROR_PROTO_TOO_MANY_PACKETS = 0x302;

	public static final int ERROR_FW_ERROR = 0x400;

	public static final int ERROR_SYS_INT = 0x500;
	public static final int ERROR_SYS_NOT_INITED = 0x501;

	public static final int ERROR_GPIO_WRONG_NUMBER = 0x600;
	public static final int ERROR_GPIO_OP_FAILED = 0x601;

	// Default antenna charachteristics
	public static final int ANTENNA_DWELL_DEFAULT = 200;
	/**
	 * The antenna defaults are plain numbers (200, 20 and 300) with no unit attached in this
	 * class; the cycle default of 20 is far below the 0xFFFF that HST_ANT_CYCLES_CYCLES_INFINITE
	 * names.
	 */
	public static final int ANTENNA_CYCLES_DEFAULT = 20;
	public static final int ANTENNA_RFPOWER_DEFAULT = 300;

	// Singulation Algorithm Defaults
	public static final int DYNAMIC_Q_INITIAL = 7;
	/**
	 * The initial Q of 7 lies between DYNAMIC_Q_MIN (2) and DYNAMIC_Q_MAX (15); 15 is the largest
	 * value four bits can hold, so every Q in this range fits a four-bit field.
	 */
	public static final int DYNAMIC_Q_MIN = 2;
	public static final int DYNAMIC_Q_MAX = 15;
	/**
	 * The multiplier is kept as separate integer and fractional ints, 10 and 0 here, so a
	 * non-whole value has to be split across both constants rather than written as one literal.
	 */
	public static final int DYNAMIC_Q_TMULT_INTEGER = 10;
	public static final int DYNAMIC_Q_TMULT_FRAC = 0;

}
