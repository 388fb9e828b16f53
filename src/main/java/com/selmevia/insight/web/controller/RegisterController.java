/*
 * Registers a new account from a submitted form and then logs the user in. handleRegistration
 * shows the empty form unless a form submit carries at least one value, binds the request into a
 * NewUser through the inherited handleSubmit, and on an "errors" entry renders the form again with
 * the non-password fields echoed. On success it registers a plain User copy through the facade,
 * then authenticates with the submitted credentials and stores the user, page size and thumbnail
 * size in the session.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class RegisterController extends BaseController {
	private String registerView;
	private String registerSuccessView;
	private String registerFailureView;
	private InsightFacade insight;
	
	/**
	 * A non-static inner User subclass that adds passwordConfirm for binding, so each instance is
	 * tied to an enclosing controller.
	 */
	public class NewUser extends User {
		private String passwordConfirm;
		
		public String getPasswordConfirm() {
			return this.passwordConfirm;
		}
		
		public void setPasswordConfirm(String passwordConfirm) {
			this.passwordConfirm = passwordConfirm;
		}
		
		/**
		 * Carries over only the credentials, names, email and the two size defaults, and marks the
		 * account enabled; passwordConfirm is left behind.
		 */
		public User copyAsUser() {
			User u = new User();
			u.setPassword(this.getPassword());
			u.setUsername(this.getUsername());
			u.setFirstName(this.getFirstName());
			u.setLastName(this.getLastName());
			u.setEmail(this.getEmail());
			u.setDefaultPageSize(this.getDefaultPageSize());
			u.setDefaultThumbnailSize(this.getDefaultThumbnailSize());
			u.setEnabled(true);
			return u;
		}
	}
	
	
	public ModelAndView  handleRegistration(HttpServletRequest request,HttpServletResponse response) throws ServletException{
		String username = ParameterManager.getUsername(request);
		String password = ParameterManager.getPassword(request);
		String passwordConfirm = ParameterManager.getPasswordConfirm(request);
		String firstName = ParameterManager.getFirstName(request);
		String lastName = ParameterManager.getLastName(request);
		String email = ParameterManager.getEmail(request);
		String defaultPageSize = request.getParameter("defaultPageSize");
		String defaultThumbnailSize = request.getParameter("defaultThumbnailSize");
		// The blank form is returned when the request is not a form submit or when all six fields
		// are null or empty; a submit with only an email filled goes on to binding.
		if (( emptyOrNull(username) && 
			  emptyOrNull(password) && 
			  emptyOrNull(passwordConfirm) && 
			  emptyOrNull(firstName) && 
			  emptyOrNull(lastName) && 
			  emptyOrNull(email)) || 
			  !ParameterManager.isFormSubmit(request)) {
			return new ModelAndView(registerView);
		} 
		ModelAndView mv = null;
		try{
			NewUser newUser = new NewUser();
			mv = handleSubmit(newUser, request, registerSuccessView, registerFailureView);
			// Passwords are not echoed back on a failed submit.
			if(mv.getModelMap().get("errors") !=null) {
				mv.addObject("firstName",firstName);
				mv.addObject("username",username);
				mv.addObject("lastName",lastName);
				mv.addObject("email",email);
				mv.addObject("defaultPageSize",defaultPageSize);
				mv.addObject("defaultThumbnailSize",defaultThumbnailSize);
				return mv;
			}	
			log.info("User Validated. Now registering..");
			// Registers the plain copy, not the NewUser itself.
			insight.registerUser(newUser.copyAsUser());
			log.info("User Registered. Now Logging in "+newUser.getUsername()+"...");
			// Logs in with the submitted plaintext password; if login fails, only an error is
			// logged and the success view is still returned.
			loginUser(newUser,request);
			
		}catch(Exception e){			
			// Any failure during binding, registration or login is logged and rethrown as a
			// ServletException.
			log.error(e.getMessage(),e);					
			throw new ServletException(e);
		}		
				
		return mv;
	}
	
	boolean emptyOrNull(String value) {
		// Whitespace-only strings count as non-empty here.
		return value==null || value.isEmpty();
	}
	
	private void loginUser(NewUser newUser,HttpServletRequest request) {
		// Passes the client's remote address along with the credentials to the facade's
		// authenticate call.
		User loggedInUser = (User)insight.authenticate(request.getRemoteAddr(), newUser.getUsername(), newUser.getPassword());
		if(loggedInUser != null) {
			log.info("User logged in.");
			// Session page and thumbnail sizes come from the stored user's defaults, not from the
			// raw form strings.
			SessionManager.setPageSize(request,loggedInUser.getDefaultPageSize());
			SessionManager.setResolutionSize(request,loggedInUser.getDefaultThumbnailSize());
			SessionManager.setAuthenticatedEntity(request,loggedInUser);
		} else {
			log.error("Couldn't log in user after registration");
		}	
	}

	public void setInsight(InsightFacade insight) {
		this.insight = insight;
	}

	public void setRegisterFailureView(String registerFailureView) {
		this.registerFailureView = registerFailureView;
	}

	public void setRegisterSuccessView(String registerSuccessView) {
		this.registerSuccessView = registerSuccessView;
	}

	public void setRegisterView(String registerView) {
		this.registerView = registerView;
	}

}
