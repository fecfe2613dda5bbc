/*
 * Boots the program for integration tests. A static initializer starts an ApiStandIn server before
 * Spring resolves servidorApi against its port. The first test to run invokes Application's data
 * load once, keeps what it printed in consolaDeCarga, then seeds four more users. Before each test
 * a mocked Vaadin UI is built on the Spring context, with requests whose principal and roles come
 * from SecurityContextHolder, so ingresar can sign a user in and open a route; afterwards the UI
 * and security context are cleared. publicar writes records over HTTP, and crud drives a view's
 * full create, refuse, filter, edit and delete cycle.
 */
package com.evvaza;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvaza.modelo.Usuarios;
import com.evvaza.stubs.ApiStandIn;
import com.evvaza.utilitarios.InicioApp;
import com.github.mvysny.fakeservlet.FakeRequest;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * The program as it joins itself: its Spring context, its views in a mocked Vaadin UI, and the API
 * stand-in of stubs/ on a free port, loaded once through Application's own start-up step.
 */
@SpringBootTest
public abstract class PolinovaTest {

    /**
     * Static, so one server serves every subclass and test in the JVM; it must exist before the
     * Spring context starts, since api reads its port.
     */
    protected static final ApiStandIn API;
    /** What the one start-up load printed. */
    protected static String consolaDeCarga;

    static {
        try {
            // The two strings are the same basic-auth pair publicar sends. Any failure becomes
            // ExceptionInInitializerError, so the class does not load and no test runs against a
            // missing server.
            API = new ApiStandIn(0, "polinova", "polinova");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @DynamicPropertySource
    static void api(DynamicPropertyRegistry registro) {
        // Spring evaluates this supplier when the context is built, so the program's servidorApi
        // points at the server's actual port, ending in "/api/" as publicar's URLs do.
        registro.add("servidorApi", () -> "http://localhost:" + API.getPuerto() + "/api/");
    }

    @Autowired
    protected ApplicationContext contexto;

    @BeforeEach
    void iniciarUI() throws Exception {
        if (consolaDeCarga == null) {
            PrintStream salida = System.out;
            ByteArrayOutputStream copia = new ByteArrayOutputStream();
            // Autoflush on and UTF-8 both ways, so accented text in the captured output decodes as
            // it was printed.
            System.setOut(new PrintStream(copia, true, StandardCharsets.UTF_8));
            try {
                // The same step Application.main runs after SpringApplication.run, 10 s wait included.
                Method cargarDatos = Application.class.getDeclaredMethod("cargarDatos");
                // getDeclaredMethod plus setAccessible reaches the method even though it is not
                // public; invoke(null) works because it is static.
                cargarDatos.setAccessible(true);
                cargarDatos.invoke(null);
            } finally {
                // Restoring in finally keeps System.out usable for later tests even when the load
                // fails.
                System.setOut(salida);
            }
            consolaDeCarga = copia.toString(StandardCharsets.UTF_8);
            // Echoes the captured output to the real console so the load is still visible in the
            // test log.
            salida.print(consolaDeCarga);
            // Users for the tests besides the seeded admin, whose password is still "admin".
            publicar("usuarios", usuario("operador", "ACTIVO", "ADMIN"));
            // Each seeded user has password "clave". usuario looks roles up by name in InicioApp's
            // role list, so this must follow cargarDatos, which loaded that list.
            publicar("usuarios", usuario("consultor", "ACTIVO", "PERSONAS", "CLIENTES"));
            publicar("usuarios", usuario("retirado", "INACTIVO", "ADMIN"));
            publicar("usuarios", usuario("productor", "ACTIVO", "PRODUCCION"));
            // Reloads InicioApp's user list so it includes the four users just posted to the API.
            InicioApp.cargarUsuarios();
        }
        // The request carries the signed-in user as Spring Security's request wrapper does.
        MockVaadin.setMockRequestFactory(sesion -> new FakeRequest(sesion) {
            @Override
            public Principal getUserPrincipal() {
                // The Authentication set by ingresar serves as the principal, so views see the
                // same user as Spring Security does.
                return SecurityContextHolder.getContext().getAuthentication();
            }

            @Override
            public boolean isUserInRole(String rol) {
                Authentication a = SecurityContextHolder.getContext().getAuthentication();
                // Roles are checked with the "ROLE_" prefix: a user with authority ROLE_ADMIN
                // answers true for isUserInRole("ADMIN").
                return a != null && a.getAuthorities().stream().anyMatch(g -> g.getAuthority().equals("ROLE_" + rol));
            }
        });
        // Views are discovered under com.evvaza and built through the Spring context, so they get
        // the program's beans injected.
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes().autoDiscoverViews("com.evvaza"), contexto, UI::new));
    }

    @AfterEach
    void cerrarUI() {
        MockVaadin.tearDown();
        // Clearing the security context keeps one test's sign-in out of the next.
        SecurityContextHolder.clearContext();
    }

    /** Writes a record straight into the stand-in, as test data. */
    protected static Map<?, ?> publicar(String coleccion, Object registro) {
        HttpHeaders cabeceras = new HttpHeaders();
        cabeceras.setBasicAuth("polinova", "polinova");
        // Returns the server's JSON reply as a Map, which tests use for the generated "id" and as
        // a nested reference in later records.
        return new RestTemplate().postForObject("http://localhost:" + API.getPuerto() + "/api/" + coleccion,
                new HttpEntity<>(registro, cabeceras), Map.class);
    }

    /**
     * The user name also serves as document number and display name. findFirst().get() throws
     * NoSuchElementException if a role name is not in InicioApp's list.
     */
    private static Usuarios usuario(String nombre, String estado, String... roles) {
        Usuarios u = new Usuarios();
        u.setNumerodocumento(nombre);
        u.setNombre(nombre);
        u.setUsuario(nombre);
        u.setEstado(estado);
        u.setPassword(new BCryptPasswordEncoder().encode("clave"));
        for (String rol : roles) {
            u.getRoles().add(InicioApp.getLroles().stream().filter(r -> r.getNombre().equals(rol)).findFirst().get());
        }
        return u;
    }

    /** Texts of the notifications shown so far. */
    protected static List<String> avisos() {
        return NotificationsKt.getNotifications().stream().map(n -> n.getElement().getTextRecursively()).toList();
    }

    /** Signs the user in through the program's own UserDetailsService, then opens the route. */
    protected void ingresar(String usuario, String ruta) {
        // Loading through the program's UserDetailsService keeps the real authorities, such as the
        // ROLE_ prefix and any rule that applies to the user's estado.
        UserDetails detalles = contexto.getBean(UserDetailsService.class).loadUserByUsername(usuario);
        SecurityContextHolder.getContext().setAuthentication(
                UsernamePasswordAuthenticationToken.authenticated(detalles, null, detalles.getAuthorities()));
        // An empty route opens the root view.
        UI.getCurrent().navigate(ruta);
    }

    /**
     * Crear with the first field empty is refused with that field's message; then create, find it
     * with the filter, its row showing `enFila` too, edit it and delete it. The other fields and
     * `extra` fill the rest of the form.
     */
    protected void crud(String ruta, String propiedad, Runnable extra, List<String> enFila, String... etiquetasValores) {
        // etiquetasValores holds label, value pairs. The first pair is the required field: the
        // loop from index 2 fills only the others, so the first Guardar must fail. For ("Nombre:",
        // "X", "Contacto:", "Y") only Contacto is set, and the notice must contain propiedad
        // followed by ": ".
        ingresar("operador", ruta);
        Grid<?> grid = _get(Grid.class);
        // Row count before the new record, checked again at the end after the delete.
        int filas = GridKt._size(grid);
        _click(_get(Button.class, s -> s.withText("Crear")));
        for (int i = 2; i < etiquetasValores.length; i += 2) {
            _setValue(campo(etiquetasValores[i]), etiquetasValores[i + 1]);
        }
        extra.run();
        // Clearing first means the assertion sees only notices raised by this save.
        NotificationsKt.clearNotifications();
        _click(_get(Button.class, s -> s.withText("Guardar")));
        assertTrue(avisos().stream().anyMatch(a -> a.contains(propiedad + ": ")), avisos().toString());
        String valor = etiquetasValores[1];
        // Filling the missing field now lets the same dialog save and the grid gain one row.
        _setValue(campo(etiquetasValores[0]), valor);
        _click(_get(Button.class, s -> s.withText("Guardar")));
        assertEquals(filas + 1, GridKt._size(grid));

        TextField filtro = _get(TextField.class, s -> s.withPlaceholder("Buscar..."));
        _setValue(filtro, valor);
        // The filter must narrow to exactly one row, so each caller's first value has to be unique
        // among existing records.
        assertEquals(1, GridKt._size(grid));
        List<String> fila = GridKt._getFormattedRow(grid, 0);
        assertTrue(fila.contains(valor) && fila.containsAll(enFila), fila.toString());

        // An edit that is refused, then cancelled, leaves the stored values in the grid.
        GridKt._selectRow(grid, 0);
        _click(_get(Button.class, s -> s.withText("Editar")));
        _setValue(campo(etiquetasValores[0]), "");
        _click(_get(Button.class, s -> s.withText("Guardar")));
        _click(_get(Button.class, s -> s.withText("Cancelar")));
        assertEquals(fila, GridKt._getFormattedRow(grid, 0));

        GridKt._selectRow(grid, 0);
        _click(_get(Button.class, s -> s.withText("Editar")));
        // Appending "2" changes the value; filtering on the new text then finds exactly the edited
        // row.
        _setValue(campo(etiquetasValores[0]), valor + "2");
        _click(_get(Button.class, s -> s.withText("Guardar")));
        _setValue(filtro, valor + "2");
        assertEquals(1, GridKt._size(grid));

        GridKt._selectRow(grid, 0);
        _click(_get(Button.class, s -> s.withText("Eliminar")));
        List<Button> eliminar = _find(Button.class, s -> s.withText("Eliminar"));
        // Both the toolbar's Eliminar and the confirmation's are found; the last one is the
        // confirmation's button.
        _click(eliminar.get(eliminar.size() - 1));
        // Clearing the filter lets the total be compared with the count taken before the create.
        _setValue(filtro, "");
        assertEquals(filas, GridKt._size(grid));
    }

    @SuppressWarnings("unchecked")
    protected static HasValue<?, String> campo(String etiqueta) {
        // Any labelled component is returned; one that does not implement HasValue fails here with
        // ClassCastException.
        return (HasValue<?, String>) _get(Component.class, s -> s.withLabel(etiqueta));
    }
}
