/*
 * Maps the signed-in principal to an application user record by username and delegates logout to
 * the Vaadin authentication context.
 */
package com.evvaza.security;

import com.evvaza.modelo.Usuarios;
import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.spring.security.AuthenticationContext;

import java.util.List;
import java.util.Optional;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class AuthenticatedUser {

    private List<Usuarios> usuarios;
    private final AuthenticationContext authenticationContext;

    /**
     * Refreshes the shared list on every call, then matches usernames case-sensitively; the result
     * is empty when nobody is signed in or nothing matches, since map turns orElse's null into
     * empty.
     */
    public Optional<Usuarios> get() {
        usuarios = InicioApp.getLusuarios();
        return authenticationContext.getAuthenticatedUser(UserDetails.class)
                .map(userDetails -> usuarios.stream()
                .filter(u -> u.getUsuario().equals(userDetails.getUsername()))
                .findFirst()
                .orElse(null)
                );
    }

    public void logout() {
        authenticationContext.logout();
    }
    public AuthenticatedUser(final AuthenticationContext authenticationContext) {
        this.authenticationContext = authenticationContext;
    }
}
