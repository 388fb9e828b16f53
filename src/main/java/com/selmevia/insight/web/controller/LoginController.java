/*
 * Handles login, logout and forgotten passwords, plus two login variants that go on with a pending
 * action: adding media to the user's default group or cloning a media group. Each login handler
 * works the same way when the request carries a non-empty username. It authenticates with the
 * remote address, username and password, then fills the session with the user's page size,
 * thumbnail size, the user itself, their default collections and, when found, the default group's
 * name. A failed authentication shows the failure view with the username, a message key and the
 * return URL. Without a username each handler shows the login form, and the variants add flags and
 * ids that keep the pending action. View names come from setters.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.dao.exceptions.EmailFailureException;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class LoginController extends MultiActionController {

    /**
     * Only editMediaGroupView has a default; the other view names stay null until their setters
     * are called.
     */
    private String loginView;
    private String loginSuccessView;
    private String loginFailureView;
    private String logoutView;
    private String forgotPasswordView;
    private String forgotPasswordSuccessView;
    private String forgotPasswordFailureView;
    private String editMediaGroupView = "editMediaGroupView";

    /**
     * Return URLs matched against these by ParsingUtils.endsWithIgnoreCaseTrim are not redirected
     * to, so a login does not send the user straight back to the login or logout page.
     */
    private String[] skipLoginRedirectUrls = {"/logout", "/login"};

    private InsightFacade insight;

    public ModelAndView handleLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Handle login
        if (ParameterManager.getUsername(request) != null && ParameterManager.getUsername(request).length() > 0) {
            try {
                // A wrong login comes back as AuthenticationFailureException; a null result leaves
                // the session untouched but still goes on to the redirect below.
                User user = (User) this.insight.authenticate(
                        request.getRemoteAddr(),
                        ParameterManager.getUsername(request),
                        ParameterManager.getPassword(request));

                if (user != null) {
                    // These session values are set before any redirect, so the next request, such
                    // as the homepage reading the collections in context, already sees the user's
                    // defaults.
                    SessionManager.setPageSize(request, user.getDefaultPageSize());
                    SessionManager.setResolutionSize(request, user.getDefaultThumbnailSize());
                    SessionManager.setAuthenticatedEntity(request, user);
                    SessionManager.setCollectionsInContext(request, user.getDefaultMediaCollections());
                    // If the default group cannot be found, the default group name in the session
                    // is simply left unset.
                    MediaGroup mg = this.insight.getMediaGroup(user.getDefaultGroupId(), user);

                    if (mg != null) {
                        SessionManager.setDefaultMediaGroupName(request, mg.getDisplayName());
                    }
                }

                // Redirect to original URL
                String returnUrl = ParameterManager.getReturnUrl(request);
                // Redirects only when a return URL is present, does not end in a skipped path and
                // passes isLocalUrl. For example, "/search?q=a" redirects, while "/login" or a URL
                // on another host falls through to the success view.
                if (returnUrl != null && !ParsingUtils.endsWithIgnoreCaseTrim(returnUrl, this.skipLoginRedirectUrls)
                        && isLocalUrl(returnUrl, request)) {
                    return new ModelAndView("redirect:" + ParameterManager.getReturnUrl(request));
                }
                return new ModelAndView(this.loginSuccessView);
            } catch (AuthenticationFailureException afe) {
                // The username and return URL go back to the failure view so the retry keeps both;
                // "loginMessage" holds a message key, not text.
                ModelAndView mv = new ModelAndView(this.loginFailureView);
                mv.addObject("username", ParameterManager.getUsername(request));
                mv.addObject("loginMessage", "login.authenticationFailure.message");
                mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));
                return mv;
            }
        }
        // Default page
        ModelAndView mv = new ModelAndView(this.loginView);

        // A login message from the request is passed on only when it is non-empty.
        mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));
        if (ParameterManager.getLoginMessage(request) != null && ParameterManager.getLoginMessage(request).length() > 0) {
            mv.addObject("loginMessage", ParameterManager.getLoginMessage(request));
        }
        return mv;
    }
    

    public ModelAndView handleLogout(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        ModelAndView mv = new ModelAndView(this.logoutView);
        // Invalidating the session drops everything SessionManager stored, including the
        // authenticated user; getSession() would first create a session if none existed.
        request.getSession().invalidate();
        return mv;
    }

    public ModelAndView handleForgotPassword(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        // A missing or empty email shows the plain forgot-password form.
        if (StringUtils.isNotEmpty(ParameterManager.getEmail(request))) {
            try {

                // The remote address is passed along with the email.
                this.insight.processForgotPassword(ParameterManager.getEmail(request), request.getRemoteAddr());

                ModelAndView mv = new ModelAndView(this.forgotPasswordSuccessView);
                mv.addObject("loginMessage", "login.forgotPasswordSuccess.message");
                return mv;

            } catch (EmailFailureException efe) {

                // An EmailFailureException and a DataAccessException both lead to the failure
                // view, but with different message keys.
                ModelAndView mv = new ModelAndView(this.forgotPasswordFailureView);
                mv.addObject("loginMessage", "login.forgotPasswordFailure.message");
                return mv;

            } catch (DataAccessException dae) {
                ModelAndView mv = new ModelAndView(this.forgotPasswordFailureView);
                mv.addObject("loginMessage", "login.forgotPasswordEmailFailure.message");
                return mv;
            }

        }

        return new ModelAndView(this.forgotPasswordView);
    }

    /**
     * Same login flow as handleLogin, but after a successful login it also adds the media named in
     * the request to the user's default group. The user is sent to the settings page instead when
     * no usable default group exists.
     */
    public ModelAndView handleLoginAddMediaToDefaultGroup(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Handle login
        if (ParameterManager.getUsername(request) != null && ParameterManager.getUsername(request).length() > 0) {
            try {
                User user = (User) this.insight.authenticate(
                        request.getRemoteAddr(),
                        ParameterManager.getUsername(request),
                        ParameterManager.getPassword(request));

                if (user != null) {
                    // Authenticated
                    SessionManager.setPageSize(request, user.getDefaultPageSize());
                    SessionManager.setResolutionSize(request, user.getDefaultThumbnailSize());
                    SessionManager.setAuthenticatedEntity(request, user);
                    SessionManager.setCollectionsInContext(request, user.getDefaultMediaCollections());

                    // A default group id below 1 means the user has none yet (new users have 0); a deleted
                    // default group counts as none. With a redirect
                    // view, Spring appends these simple model values to the redirect URL as query
                    // parameters, so the settings page can finish adding the media.
                    if (user.getDefaultGroupId() < 1 || this.insight.getMediaGroup(user.getDefaultGroupId(), user) == null) {
                        // No default group yet: send the user to the settings page
                        ModelAndView mv = new ModelAndView("redirect:" + request.getServletPath() + MessageManager.getMessage(MessageManager.MessageKeys.USER_SETTINGS_URL, request));
                        mv.addObject("addMediaToDefaultGroup", true);
                        mv.addObject(ParameterManager.ParamNames.mid.toString(), ParameterManager.getMediaId(request));
                        mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));

                        return mv;
                    } else {
                        // Ids of 1 and above name an existing default group.
                        MediaGroup mg = this.insight.getMediaGroup(user.getDefaultGroupId(), user);
                        // Save media to default group
                        SessionManager.setDefaultMediaGroupName(request, mg.getDisplayName());
                        // The default group name is stored in the session before the media is
                        // added, so it is set even if adding fails.
                        this.insight.addMediaToDefaultGroup(ParameterManager.getMediaId(request), user);
                    }
                }

                // Redirect to original URL
                String returnUrl = ParameterManager.getReturnUrl(request);
                // Reached after adding the media, or when authentication returned null; the same
                // return-URL checks as in handleLogin apply.
                if (returnUrl != null && !ParsingUtils.endsWithIgnoreCaseTrim(returnUrl, this.skipLoginRedirectUrls)
                        && isLocalUrl(returnUrl, request)) {
                    return new ModelAndView("redirect:" + ParameterManager.getReturnUrl(request));
                }
                return new ModelAndView(this.loginSuccessView);
            } catch (AuthenticationFailureException afe) {
                ModelAndView mv = new ModelAndView(this.loginFailureView);
                mv.addObject("username", ParameterManager.getUsername(request));
                mv.addObject("loginMessage", "login.authenticationFailure.message");
                // The flag and media id go back with the failure view so a retried login can still
                // add the media.
                mv.addObject("addMediaToDefaultGroup", true);
                mv.addObject("mediaId", ParameterManager.getMediaId(request));
                mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));

                return mv;
            }
        }
        // Default page
        ModelAndView mv = new ModelAndView(this.loginView);

        mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));
        if (ParameterManager.getLoginMessage(request) != null && ParameterManager.getLoginMessage(request).length() > 0) {
            mv.addObject("loginMessage", ParameterManager.getLoginMessage(request));
        }
        // The plain login form also carries the flag and media id, so the form's next submit keeps
        // the pending media.
        mv.addObject("addMediaToDefaultGroup", true);
        mv.addObject("mediaId", ParameterManager.getMediaId(request));
        mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));
        return mv;
    }

    /**
     * Same login flow as handleLogin, but a usable return URL leads to the media group form in
     * clone mode instead of a redirect.
     */
    public ModelAndView handleLoginCloneMediaGroup(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Handle login
        if (ParameterManager.getUsername(request) != null && ParameterManager.getUsername(request).length() > 0) {
            try {
                User user = (User) this.insight.authenticate(
                        request.getRemoteAddr(),
                        ParameterManager.getUsername(request),
                        ParameterManager.getPassword(request));

                if (user != null) {
                    // Authenticated
                    SessionManager.setPageSize(request, user.getDefaultPageSize());
                    SessionManager.setResolutionSize(request, user.getDefaultThumbnailSize());
                    SessionManager.setAuthenticatedEntity(request, user);
                    SessionManager.setCollectionsInContext(request, user.getDefaultMediaCollections());

                    // Here a default group id of 0 or below skips the lookup altogether.
                    if (user.getDefaultGroupId() > 0) {
                        MediaGroup mg = this.insight.getMediaGroup(user.getDefaultGroupId(), user);
                        if (mg != null) {
                            SessionManager.setDefaultMediaGroupName(request, mg.getDisplayName());
                        }
                    }
                }

                String returnUrl = ParameterManager.getReturnUrl(request);
                // A return URL ending in a skipped path, or no return URL at all, shows the plain
                // success view instead of the clone form.
                if (returnUrl != null && !ParsingUtils.endsWithIgnoreCaseTrim(returnUrl, this.skipLoginRedirectUrls)) {
                    ModelAndView mv = new ModelAndView(this.editMediaGroupView);
                    // Now show form to clone the media group
                    MediaGroup mediaGroup = this.insight.getMediaGroup(ParameterManager.getMediaGroupId(request, -1), user);

                    mv.addObject("formBackingObject", mediaGroup);
                    mv.addObject("cloneGroup", true);
                    // The folders come from the session user set just above, not from the local
                    // variable.
                    mv.addObject("myFolders", SessionManager.getUser(request).getFolders());
                    mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));

                    return mv;
                }
                return new ModelAndView(this.loginSuccessView);
            } catch (AuthenticationFailureException afe) {
                ModelAndView mv = new ModelAndView(this.loginFailureView);
                mv.addObject("username", ParameterManager.getUsername(request));
                mv.addObject("loginMessage", "login.authenticationFailure.message");
                mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));
                mv.addObject("cloneMediaGroup", true);
                // The flag and group id (-1 when absent) go back with the failure view so a
                // retried login can still offer the clone form.
                mv.addObject("mediaGroupId", ParameterManager.getMediaGroupId(request, -1));

                return mv;
            }
        }
        // Default page
        ModelAndView mv = new ModelAndView(this.loginView);

        mv.addObject(ParameterManager.ParamNames.returnUrl.toString(), ParameterManager.getReturnUrl(request));
        if (ParameterManager.getLoginMessage(request) != null && ParameterManager.getLoginMessage(request).length() > 0) {
            mv.addObject("loginMessage", ParameterManager.getLoginMessage(request));
        }
        // The plain login form carries the same clone flag and group id as the failure view.
        mv.addObject("cloneMediaGroup", true);
        mv.addObject("mediaGroupId", ParameterManager.getMediaGroupId(request, -1));
        return mv;
    }

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    public void setForgotPasswordFailureView(String forgotPasswordFailureView) {
        this.forgotPasswordFailureView = forgotPasswordFailureView;
    }

    public void setForgotPasswordSuccessView(String forgotPasswordSuccessView) {
        this.forgotPasswordSuccessView = forgotPasswordSuccessView;
    }

    public void setForgotPasswordView(String forgotPasswordView) {
        this.forgotPasswordView = forgotPasswordView;
    }

    public void setLoginFailureView(String loginFailureView) {
        this.loginFailureView = loginFailureView;
    }

    public void setLoginSuccessView(String loginSuccessView) {
        this.loginSuccessView = loginSuccessView;
    }

    public void setLoginView(String loginView) {
        this.loginView = loginView;
    }

    public void setLogoutView(String logoutView) {
        this.logoutView = logoutView;
    }

    public void setEditMediaGroupView(String editMediaGroupView) {
        this.editMediaGroupView = editMediaGroupView;
    }

    /**
     * Runs the same checks as the isLocalUrl in FolderController: it rejects control characters
     * and a leading "//" or "/\". It accepts relative URLs, and accepts absolute ones only for
     * http or https with a host equal to request.getServerName(), ignoring case. Text that
     * java.net.URI cannot parse is rejected.
     */
    private static boolean isLocalUrl(String url, HttpServletRequest request) {
        String u = url.trim();
        for (int i = 0; i < u.length(); i++) {
            if (Character.isISOControl(u.charAt(i))) {
                return false;
            }
        }
        if (u.startsWith("/")) {
            return !u.startsWith("//") && !u.startsWith("/\\");
        }
        try {
            URI uri = new URI(u);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            String scheme = uri.getScheme();
            return (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
