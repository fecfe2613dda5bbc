package com.evvaza.vistas;

import com.vaadin.flow.component.login.LoginOverlay;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEnterObserver;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.auth.AnonymousAllowed;

@PageTitle("Login")
@Route(value = "login")
@AnonymousAllowed
public class LoginView extends LoginOverlay implements BeforeEnterObserver {

    public LoginView() {
        // The form posts to Spring Security's login processing URL.
        setAction("login");
        setTitle("Polinova");
        setDescription("Gestión de pólizas");
        setForgotPasswordButtonVisible(false);
        // The overlay shows only while opened, so it opens as soon as the route is built.
        setOpened(true);
    }

    @Override
    public void beforeEnter(BeforeEnterEvent event) {
        // Spring Security comes back with ?error after a failed attempt.
        setError(event.getLocation().getQueryParameters().getParameters().containsKey("error"));
    }
}
