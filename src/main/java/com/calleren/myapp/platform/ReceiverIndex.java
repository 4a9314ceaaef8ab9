/*
 * Names the receiver code each screen slot uses, taken from ReceiverType or from literal ints.
 * Every screen's first slot is GRT1 (506), and the same codes repeat across screens, so a code
 * identifies a slot only within one screen. The literals 511 to 515 fill the gap between GRT4
 * (510) and GRT10 (516), which ReceiverType does not define.
 */
package com.calleren.myapp.platform;

public class ReceiverIndex {

    public static final int g_baseIndex = ReceiverType.GRT1;
    //Mainlayout
    public static final int MainTabIndex1 = g_baseIndex;
    public static final int MainTabIndex2 = ReceiverType.GRT2;
    public static final int MainTabIndex3 = ReceiverType.GRT3;
    /**
     * MainTabIndex4 and MainTabIndex6 do not exist; slots 5 and 7 share 511 and 513 with the
     * discovery and call screens.
     */
    public static final int MainTabIndex5 = 511;
    public static final int MainTabIndex7 = 513;

    public static final int MainMatchIndex1 = g_baseIndex;
    public static final int MainMatchIndex2 = ReceiverType.GRT2;

    public static final int MainCircleIndex1 = g_baseIndex;
    public static final int MainCircleIndex2 = ReceiverType.GRT2;

    public static final int MainOnlineIndex1 = g_baseIndex;
    public static final int MainOnlineIndex2 = ReceiverType.GRT2;

    public static final int MainMoreIndex1 = g_baseIndex;
    public static final int MainMoreIndex2 = ReceiverType.GRT2;

    public static final int MainDiscoveryIndex1 = g_baseIndex;
    public static final int MainDiscoveryIndex2 = ReceiverType.GRT2;
    public static final int MainDiscoveryIndex3 = ReceiverType.GRT3;
    public static final int MainDiscoveryIndex4 = ReceiverType.GRT4;
    public static final int MainDiscoveryIndex5 = 511;
    public static final int MainDiscoveryIndex6 = 512;
    public static final int MainDiscoveryIndex7 = 513;
    public static final int MainDiscoveryIndex8 = 514;

    //call layout
    public static final int CallMainIndex1 = g_baseIndex;
    public static final int CallMainIndex2 = ReceiverType.GRT2;
    public static final int CallMainIndex3 = ReceiverType.GRT3;
    public static final int CallMainIndex4 = ReceiverType.GRT4;
    /**
     * With these literals CallMainIndex1..14 run 506, 508 to 520, all distinct; 507 is never used.
     */
    public static final int CallMainIndex5 = 511;
    public static final int CallMainIndex6 = 512;
    public static final int CallMainIndex7 = 513;
    public static final int CallMainIndex8 = 514;
    public static final int CallMainIndex9 = 515;
    public static final int CallMainIndex10 = ReceiverType.GRT10;
    public static final int CallMainIndex11 = ReceiverType.GRT11;
    public static final int CallMainIndex12 = ReceiverType.GRT12;
    public static final int CallMainIndex13 = ReceiverType.GRT13;
    public static final int CallMainIndex14 = ReceiverType.GRT14;

    //other layout
    public static final int BlackListIndex1 = g_baseIndex;
    public static final int BlackListIndex2 = ReceiverType.GRT2;
    public static final int MoneyRechargeIndex1 = g_baseIndex;
    public static final int ServerIndex1 = g_baseIndex;
    public static final int ServerIndex2 = ReceiverType.GRT2;
    public static final int ServerIndex3 = ReceiverType.GRT3;
}
