/*
 * Base for services that vote on a request's privileges. getFSVote takes the authentication
 * already attached to the request. If there is none, it tries a login from the user name and
 * password carried by the request through dealCookie, then looks the authentication up a second
 * time. Whatever that second lookup returns goes to the FS keeper's access call. A successful
 * login creates the session if needed, registers privilege info for it and stores the
 * authentication under fr_fs_auth_key.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.FSManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.SuccessResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.fs.web.UserInfo;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.StringUtils;
import com.fr.web.core.A.KD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractFSAuthService extends KD {
    protected PrivilegeVote getFSVote(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSAuthentication auth = null;
        auth = FSAuthenticationManager.exAuth4FineServer(req);
        // auth may still be null after the second lookup, for example when the request carries no
        // credentials; it is passed to access unchanged.
        if (auth == null) {
            dealCookie(req, res);
            auth = FSAuthenticationManager.exAuth4FineServer(req);
        }
        return FSManager.getFSKeeper().access(auth);
    }

    /**
     * Credentials come from a UserInfo built on the request. The boolean result of the login
     * attempt is discarded, so callers only see its effect through the session.
     */
    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
        UserInfo userInfo = new UserInfo(req);
        dealLoginInfo(req, res, userInfo.getUserName(), userInfo.getPassword());
    }

    /**
     * Returns false without touching the session when the name or password is blank, or when the
     * provider rejects them. Otherwise it returns true after logging the user in, attaching
     * privilege info to the session and storing the authentication.
     */
    private static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String name, String password) throws Exception {
        if (StringUtils.isBlank(name)
                || StringUtils.isBlank(password)) {
            return false;
        }
        Authentication aut = new UsernamePasswordAuthentication(name, password);
        AuthenticateResult result = null;
        if (!UserNamePassWordFSAuthenticationProvider.getInstance().authenticate(aut)) {
            result = new FailResult("No User & Password Exist!");
        } else {
            User user = UserControl.getInstance().getUser(name, password);
            // The user record is fetched by name and password to build the stored authentication
            // from its id, username and password. The root flag is copied from the authentication
            // checked above.
            DaoFSAuthentication fs = new DaoFSAuthentication(new com.fr.fs.base.entity.UserInfo(user.getId(), user.getUsername(), user.getPassword()));
            fs.setRoot(aut.isRoot());
            result = new SuccessResult(fs);
        }
        if (result.success()) {
            FSAuthentication fsAut = result.getFSAuthentication();
            // getSession(true) creates a session when none exists, so a first login has one before
            // privileges are attached to it.
            HttpSession session = req.getSession(true);
            long uid = fsAut.getUserInfo().getId();
            UserControl.getInstance().login(uid);
            PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(name, UserControl.getInstance().getAllSRoleNames(uid), UserControl.getInstance().getUserDP(uid)), session, res);
            session.setAttribute("fr_fs_auth_key", fsAut);
            return true;
        }
        return false;
    }
}
