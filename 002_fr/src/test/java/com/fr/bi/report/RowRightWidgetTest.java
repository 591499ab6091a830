/*
 * Checks row rights: a user in custom role 5 sees only the rows its role filter allows, and a user
 * in no role of the pack is refused. Users and the role are inserted straight into the
 * environment's H2 user database. The session is then swapped for each user before the same
 * name-by-sum widget is computed.
 */
package com.fr.bi.report;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.fs.control.CustomRoleControl;
import com.fr.web.core.SessionDealWith;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class RowRightWidgetTest extends BIWidgetTestBase {

    @Test
    public void aUserOfTheRoleSeesOnlyItsRowsAndAUserOfNoRoleIsRefused() throws Exception {
        // Called only for its effect before the direct inserts; the result is not used.
        CustomRoleControl.getInstance().getUsersID(5);
        // The user database lives in fsdb/fs under the current environment.
        Connection c = DriverManager.getConnection("jdbc:h2:" + new File(FRContext.getCurrentEnv().getPath(), "fsdb/fs").getAbsolutePath(), "sa", "");
        Statement s = c.createStatement();
        s.execute("insert into FR_T_USER(ID, USERNAME, PASSWORD) values (1, 'alice', 'a'), (2, 'bob', 'b')");
        s.execute("insert into FR_T_CUSTOMROLE(ID, ROLENAME) values (5, 'paris')");
        // User 1 joins role 5; user 2 gets no role.
        s.execute("insert into FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) values (1, 1, 5)");
        c.close();
        String json = "{\"name\":\"w1\",\"type\":0,\"xDimensions\":[" + SumaryTableWidgetTest.name() + "],\"targets\":[" + SumaryTableWidgetTest.target("Sum", "sum") + "]}";

        // Both fields are replaced, since compute() uses sessionID and widget() uses session.
        session = new BIDesignSessionIDInfo("127.0.0.1", null, 1);
        sessionID = SessionDealWith.generateSessionID(session);
        // Role 5 limits CITY to Paris, leaving customer 1 (5.5 + 4.5 = 10) and customer 3 (1 + 7 =
        // 8); 汇总 is the total row, 18.
        assertEquals(Arrays.asList("Name,Sum", "Ann,10", "Cid,8", "汇总,18"), rows(compute(widget(json))));

        session = new BIDesignSessionIDInfo("127.0.0.1", null, 2);
        sessionID = SessionDealWith.generateSessionID(session);
        // The test passes when the exception is thrown; reaching fail() fails it.
        try {
            compute(widget(json));
            fail("a user of no role of the pack may not analyse it");
        } catch (NoneAccessablePrivilegeException e) {
        }
    }
}
