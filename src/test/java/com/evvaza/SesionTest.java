/*
 * Checks sign-in and sign-out, the forced password change and the HTTP endpoints. Form logins and
 * REST calls go through MockMvc with Spring Security applied; view checks use the mocked Vaadin UI
 * from the base class. mvc depends on that UI: it copies Vaadin's Lookup from the mocked service
 * into the real servlet context, so it works only after the base class's per-test setup. The users
 * come from the base class's seeded data and its bcrypt password "clave".
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evvaza.utilitarios.InicioApp;
import com.evvaza.vistas.LoginView;
import com.evvaza.vistas.UsuariosView;
import com.github.mvysny.kaributesting.v10.ContextMenuKt;
import com.github.mvysny.kaributesting.v10.LocatorJ;
import com.github.mvysny.kaributesting.v10.NavigatorKt;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.di.Lookup;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.router.QueryParameters;
import com.vaadin.flow.server.VaadinService;
import com.vaadin.flow.server.VaadinServletContext;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** Jobs 2, 3 and 22: signing in and out, the forced password change, the read endpoints. */
class SesionTest extends PolinovaTest {

    private MockMvc mvc() {
        // The security rules ask Vaadin's Lookup, which a running server keeps in its servlet context.
        VaadinServletContext servidor = new VaadinServletContext(((WebApplicationContext) contexto).getServletContext());
        // Copied only once, because the attribute stays in the servlet context for later tests.
        // VaadinService.getCurrent is non-null only while the mocked UI is set up.
        if (servidor.getAttribute(Lookup.class) == null) {
            servidor.setAttribute(Lookup.class, VaadinService.getCurrent().getContext().getAttribute(Lookup.class));
        }
        return MockMvcBuilders.webAppContextSetup((WebApplicationContext) contexto)
                .apply(SecurityMockMvcConfigurers.springSecurity()).build();
    }

    @Test
    void ingresoYSalida() throws Exception { // job 2
        mvc().perform(formLogin("/login").user("operador").password("clave")).andExpect(redirectedUrl("/"));
        for (String[] intento : new String[][] {{"nadie", "clave"}, {"operador", "mala"}, {"retirado", "clave"}}) {
            // Refused in turn: an unknown user, a wrong password, and the user seeded with estado
            // INACTIVO.
            mvc().perform(formLogin("/login").user(intento[0]).password(intento[1])).andExpect(redirectedUrl("/login?error"));
        }
        // consultor's two roles come back with the ROLE_ prefix and nothing else.
        assertEquals(Set.of("ROLE_PERSONAS", "ROLE_CLIENTES"), AuthorityUtils.authorityListToSet(
                contexto.getBean(UserDetailsService.class).loadUserByUsername("consultor").getAuthorities()));
        UI.getCurrent().navigate("login", QueryParameters.of("error", ""));
        // The "error" query parameter must put the login view in its error state.
        assertTrue(_get(LoginView.class).isError());

        try {
            // consultor has no ADMIN role, so opening "usuarios" must not show UsuariosView,
            // whether Karibu throws or the navigation is redirected.
            ingresar("consultor", "usuarios");
        } catch (Throwable rechazo) { // Karibu may report the refused navigation as an error
            assertTrue(rechazo.toString().contains("AccessDenied"), rechazo.toString());
        }
        assertNotEquals(UsuariosView.class, NavigatorKt.getCurrentView());

        ingresar("operador", "");
        ContextMenuKt._clickItemWithCaption(_get(MenuBar.class), "Sign out");
        // Signing out from the menu clears the authentication.
        assertNull(SecurityContextHolder.getContext().getAuthentication());
    }

    @Test
    void cambioObligatorioDePassword() throws Exception { // job 3
        // admin still has its default password, so the root view opens the password-change dialog.
        ingresar("admin", "");
        PasswordField nueva = _get(PasswordField.class, s -> s.withLabel("Nueva Contraseña"));
        PasswordField confirmar = _get(PasswordField.class, s -> s.withLabel("Confirmar Contraseña"));
        // Each case gives new value, confirmation and expected message: mismatch, the default
        // password again, and whitespace only, which counts as empty.
        String[][] rechazos = {{"uno", "dos", "Los valores ingresados son diferentes"},
                {"admin", "admin", "El password debe ser diferente al password por defecto"},
                {"  ", "  ", "El campo password no debe estar vacio"}};
        for (String[] rechazo : rechazos) {
            _setValue(nueva, rechazo[0]);
            _setValue(confirmar, rechazo[1]);
            _click(_get(Button.class, s -> s.withText("Aceptar")));
            _get(Span.class, s -> s.withText(rechazo[2]));
            // After each refusal the dialog stays open for the next attempt.
            assertTrue(_get(Dialog.class).isOpened());
        }
        _setValue(nueva, "Nueva-123");
        _setValue(confirmar, "Nueva-123");
        _click(_get(Button.class, s -> s.withText("Aceptar")));
        LocatorJ._assertNone(Dialog.class);
        // The check assumes admin is first in InicioApp's user list; the stored hash must match
        // the new password.
        assertTrue(new BCryptPasswordEncoder().matches("Nueva-123", InicioApp.getLusuarios().get(0).getPassword()));
        // The new password also signs in through the real login form.
        mvc().perform(formLogin("/login").user("admin").password("Nueva-123")).andExpect(redirectedUrl("/"));
    }

    @Test
    void listasComoJson() throws Exception { // job 22
        // user() signs the request in with ROLE_ADMIN without going through the user store; the
        // roles list comes back as a JSON array of 22 entries.
        mvc().perform(get("/Roles").with(user("operador").roles("ADMIN")))
                .andExpect(status().isOk()).andExpect(jsonPath("$.length()").value(22));
        mvc().perform(get("/Agencias").with(user("operador").roles("ADMIN"))).andExpect(status().isOk());
    }

    @Test
    void guardarYEliminarPorLosControladores() throws Exception {
        // The controllers Spring creates at start-up reach the API too, for a request that comes from no screen.
        MockMvc mvc = mvc();
        // With no current UI, the controllers run as they would for a request that comes from no
        // screen.
        UI.setCurrent(null);
        // POST and DELETE carry a CSRF token, which Spring Security requires on state-changing
        // requests.
        mvc.perform(post("/Agencias").param("nombre", "Por HTTP").param("contacto", "Eva")
                .with(user("operador").roles("ADMIN")).with(csrf())).andExpect(status().isOk());
        // The new agency's id is read back from InicioApp's list, which the POST refreshed.
        Integer agencia = InicioApp.getLagencias().stream().filter(a -> a.getNombre().equals("Por HTTP")).findFirst().get().getId();
        mvc.perform(delete("/Agencias/" + agencia).with(user("operador").roles("ADMIN")).with(csrf())).andExpect(status().isOk());
        assertTrue(InicioApp.getLagencias().stream().noneMatch(a -> a.getNombre().equals("Por HTTP")));

        // A deleted producción leaves the cached list at once.
        Map<?, ?> poliza = publicar("polizas", Map.of("numeropoliza", "POL-HTTP", "fechainiciovigencia", "2024-01-01"));
        Map<?, ?> produccion = publicar("produccion", Map.of("poliza", poliza.get("id"), "primaneta", 1.0, "estadocomision", 1));
        InicioApp.cargarProduccion();
        mvc.perform(delete("/Produccion/" + produccion.get("id")).with(user("operador").roles("ADMIN")).with(csrf()))
                .andExpect(status().isOk());
        // No reload is called after the DELETE, so the cached list itself must have dropped the
        // record.
        assertTrue(InicioApp.getLproduccion().stream().noneMatch(p -> p.getId().equals(produccion.get("id"))));
    }
}
