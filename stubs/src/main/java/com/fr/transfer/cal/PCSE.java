// Stand-in for the host's SAP transfer runner: runs the transfers one after another with the same parameters.
package com.fr.transfer.cal;

import com.fr.data.impl.sap.SAPTransfer;
import com.fr.general.FRLogger;

import java.util.Map;

public class PCSE {

    private PCSE() {
    }

    /**
     * 第一个出错的传输停下其后的
     */
    public static void executeTransfer(SAPTransfer[] transfers, Map parameters) throws Exception {
        for (int i = 0; i < transfers.length; i++) {
            int rows = transfers[i].transfer(parameters);
            FRLogger.getLogger().info("[SAP] transfer " + transfers[i].getName() + ": " + rows + " rows");
        }
    }
}
