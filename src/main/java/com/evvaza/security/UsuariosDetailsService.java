/*
 * Spring Security calls loadUserByUsername during form login. The method looks the name up in the
 * in-memory user list and turns the match into a UserDetails, whose stored hash the BCrypt encoder
 * bean then checks against the typed password.
 */
package com.evvaza.security;

import com.evvaza.modelo.Usuarios;
import com.evvaza.utilitarios.InicioApp;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * Signs users in against the list loaded in InicioApp: the stored BCrypt hash, one role per
 * assigned Roles name, and INACTIVO users disabled.
 */
@Service
public class UsuariosDetailsService implements UserDetailsService {

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // Linear, case-sensitive search; if two users share a name, the first in list order wins.
        Usuarios usuario = InicioApp.getLusuarios().stream()
                .filter(u -> u.getUsuario().equals(username))
                .findFirst()
                .orElseThrow(() -> new UsernameNotFoundException("Usuario no encontrado: " + username));
        // roles() adds the ROLE_ prefix, so a Roles named ADMIN satisfies @RolesAllowed("ADMIN");
        // a null estado leaves the account enabled.
        return User.withUsername(usuario.getUsuario())
                .password(usuario.getPassword())
                .roles(usuario.getRoles().stream().map(r -> r.getNombre()).toArray(String[]::new))
                .disabled("INACTIVO".equals(usuario.getEstado()))
                .build();
    }
}
