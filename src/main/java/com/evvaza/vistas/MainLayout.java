/*
 * Builds the application's shell around every routed view: a side drawer with a logo and a
 * role-filtered navigation menu, and a top bar with a menu toggle, the current page title and
 * either a user menu or a login button. The constructor first asks the authenticated-user source
 * for the signed-in account. If that account's stored bcrypt hash still matches the built-in
 * default password, it opens a modal dialog that cannot be dismissed until a new password is
 * saved. It then fills the drawer and the navbar. After each navigation, the title heading is
 * refreshed from the shown view's @PageTitle annotation.
 */
package com.evvaza.vistas;

import com.evvaza.controlador.UsuariosController;
import com.evvaza.modelo.Usuarios;
import com.evvaza.security.AuthenticatedUser;
import com.evvaza.utilitarios.InicioApp;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.component.applayout.DrawerToggle;
import com.vaadin.flow.component.avatar.Avatar;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Footer;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.component.html.H2;
import com.vaadin.flow.component.html.Header;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.Scroller;
import com.vaadin.flow.component.sidenav.SideNav;
import com.vaadin.flow.component.sidenav.SideNavItem;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.router.PageTitle;
import com.vaadin.flow.server.StreamResource;
import com.vaadin.flow.server.auth.AccessAnnotationChecker;

import java.io.ByteArrayInputStream;
import java.util.Optional;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The main view is a top-level placeholder for other views.
 */
public class MainLayout extends AppLayout {
	/**
	 * Created in addHeaderContent and rewritten in afterNavigation, so it is non-null only once
	 * the constructor has run addHeaderContent.
	 */
	private H2 viewTitle;
	/**
	 * Read twice per layout instance: once for the default-password check and once to choose
	 * between the user menu and the login button.
	 */
	private AuthenticatedUser authenticatedUser;
	/**
	 * Used only by createNavigation to decide which menu entries this user may see.
	 */
	private AccessAnnotationChecker accessChecker;

    /**
     * Order matters: the password dialog is opened first, then the drawer and header are built,
     * and addHeaderContent must run before any afterNavigation call because it creates viewTitle.
     */
    public MainLayout(AuthenticatedUser authenticatedUser, AccessAnnotationChecker accessChecker) {
        this.authenticatedUser = authenticatedUser;
        this.accessChecker = accessChecker;
        
        // With no signed-in user the Optional is empty and the password check is skipped entirely.
        Optional<Usuarios> user = authenticatedUser.get();
        if (user.isPresent()) {
        	String hashAlmacenado = user.get().getPassword();  
            String contraseñaProporcionada = "admin";  
            BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();  
            // matches hashes the candidate with the salt stored in the hash, so a hash made from
            // the default literal matches even though two hashes of the same text differ.
            boolean sonIguales = encoder.matches(contraseñaProporcionada, hashAlmacenado);
            if(sonIguales) {
            	Dialog changePasswordDialog = new Dialog();
            	changePasswordDialog.setWidth("500px");
            	changePasswordDialog.setHeight("400px");
            	changePasswordDialog.setModal(true);
        		
        		FormLayout formLayout = new FormLayout();
        		H2 titulo = new H2("Cambio de password");
        		Span mensajeLabel = new Span("Se requiere cambio de contraseña");
                mensajeLabel.getStyle().set("color", "blue");
        		PasswordField newPasswordField = new PasswordField("Nueva Contraseña");
        		PasswordField confirmPasswordField = new PasswordField("Confirmar Contraseña");
        		Span errorLabel = new Span();
                errorLabel.getStyle().set("color", "red");
        		// Checks run in order: a mismatch is reported first, then reuse of the default
        		// literal, then a blank value. Example: "abc" and "abd" gives the mismatch
        		// message, while two empty fields are equal, differ from the default, and fall
        		// through to the empty-field message. The blank test trims the value, but the
        		// value passed on is untrimmed, so " x " is saved with its spaces.
        		Button acceptButton = new Button("Aceptar", event -> { 
        			if(!newPasswordField.getValue().equals(confirmPasswordField.getValue())) {
        				errorLabel.setText("Los valores ingresados son diferentes");
        			}else if(newPasswordField.getValue().equals("admin")) {
        				errorLabel.setText("El password debe ser diferente al password por defecto");
        			}else if(!newPasswordField.getValue().trim().isEmpty() && !newPasswordField.getValue().trim().isBlank()){
        				UsuariosController uc = new UsuariosController();
        				// Uses the id captured from the Optional when the layout was built, not a
        				// fresh lookup.
        				uc.cambiarPassword(user.get().getId(), newPasswordField.getValue());
        				errorLabel.setText("Password cambiado correctamente");
        				// This success branch is the only path that closes the dialog, because Esc
        				// and outside clicks are disabled below.
        				changePasswordDialog.close();
        				// Runs only after a successful change, once the dialog has been closed.
        				InicioApp.cargarUsuarios();
        			}else {
        				errorLabel.setText("El campo password no debe estar vacio");
        			}
        		});
        		
        		formLayout.add(titulo, mensajeLabel, newPasswordField, confirmPasswordField, errorLabel);
        		// Forces one column from 25em wide upward, so the fields stack vertically.
        		formLayout.setResponsiveSteps(
        				new FormLayout.ResponsiveStep("25em", 1));
        		
        		// Bloquear el cierre del diálogo
        		changePasswordDialog.setCloseOnEsc(false);
        		changePasswordDialog.setCloseOnOutsideClick(false);
        		
        		
        		changePasswordDialog.add(formLayout, new HorizontalLayout(acceptButton));
        		changePasswordDialog.open();
            }
        }
        // With the drawer as the primary section it spans the full height and the navbar sits
        // beside it.
        setPrimarySection(Section.DRAWER);
        addDrawerContent();
        addHeaderContent();
    }

    private void addHeaderContent() {
        DrawerToggle toggle = new DrawerToggle();
        toggle.setAriaLabel("Menu toggle");

        FlexLayout layout = new FlexLayout();
        layout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        // Starts empty; afterNavigation supplies its text.
        viewTitle = new H2();
        viewTitle.addClassNames("text-l", "m-0");
        layout.setFlexGrow(1, viewTitle);
        
        Optional<Usuarios> maybeUser = authenticatedUser.get();
        if (maybeUser.isPresent()) {
        	Usuarios user = maybeUser.get();
            Avatar avatar = new Avatar(user.getNombre());
            // The supplier runs whenever the browser fetches the image, reading the user's profile
            // picture bytes at that time.
            StreamResource resource = new StreamResource("profile-pic",
                    () -> new ByteArrayInputStream(user.getProfilePicture()));
            avatar.setImageResource(resource);
            avatar.setThemeName("xsmall");
            // Removes the avatar from the tab order so keyboard focus lands on the menu item
            // instead.
            avatar.getElement().setAttribute("tabindex", "-1");

            MenuBar userMenu = new MenuBar();
            userMenu.setThemeName("tertiary-inline contrast");
            // Given an empty label because its visible content is the avatar, username and
            // dropdown icon added through the div below.
            MenuItem userName = userMenu.addItem("");
            Div div = new Div();
            div.add(avatar);
            div.add(user.getUsuario());
            div.add(new Icon("lumo", "dropdown"));
            div.getElement().getStyle().set("display", "flex");
            div.getElement().getStyle().set("align-items", "center");
            div.getElement().getStyle().set("gap", "var(--lumo-space-s)");
            userName.add(div);
            // The only submenu entry, which delegates sign-out to the authenticated-user source.
            userName.getSubMenu().addItem("Sign out", e -> {
                authenticatedUser.logout();
            });

            layout.add(userMenu);
        } else {
            Button loginButton = new Button("Iniciar Sesión");
            loginButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
            // getUI is empty while the component is detached, in which case the click does
            // nothing.
            loginButton.addClickListener(e ->
                    getUI().ifPresent(ui -> ui.navigate("login")) // Navega a la vista de login
            );

            layout.setAlignItems(FlexComponent.Alignment.END);

            layout.add(loginButton);
        }

        addToNavbar(true, toggle, viewTitle, layout);
    }

    /**
     * The logo is streamed from the classpath on each request, and it sits with the app name in a
     * header above the scrollable navigation and the footer.
     */
    private void addDrawerContent() {
    	StreamResource imageResource = new StreamResource("logoMaxiseguros.jpg",
                () -> getClass().getResourceAsStream("/images/logoMaxiseguros.jpg"));
        Image image = new Image(imageResource, "inicio");
        image.setWidth("60px");
        H1 appName = new H1("Polinova");
        appName.addClassNames("text-l", "m-0");
        Header header = new Header(image, appName);

        // Wrapping the menu in a Scroller lets a long list of entries scroll inside the drawer.
        Scroller scroller = new Scroller(createNavigation());
        addToDrawer(header, scroller, createFooter());
    }

    /**
     * Each top-level entry is added only if its own view is accessible, and its children are
     * checked one by one inside that test. So a child is never shown when its parent is denied: a
     * user allowed ClientesView but not PersonasView sees no Clientes link. A parent can also
     * appear with no children.
     */
    private SideNav createNavigation() {
    	SideNav nav = new SideNav();
    	
    	if (accessChecker.hasAccess(InicioView.class)) {
    	    nav.addItem(new SideNavItem("Inicio", InicioView.class));
    	}

    	if (accessChecker.hasAccess(ProduccionView.class)) {
            SideNavItem produccionMenu = new SideNavItem("Producción", ProduccionView.class);

            if (accessChecker.hasAccess(PolizasView.class)) {
                produccionMenu.addItem(new SideNavItem("Pólizas", PolizasView.class));
            }
            if (accessChecker.hasAccess(CarteraView.class)) {
                produccionMenu.addItem(new SideNavItem("Cartera", CarteraView.class));
            }
            if (accessChecker.hasAccess(PresupuestoView.class)) {
                produccionMenu.addItem(new SideNavItem("Presupuesto", PresupuestoView.class));
            }

            nav.addItem(produccionMenu);
        }

    	// Unlike the other groups, this entry has no sub-items.
    	if (accessChecker.hasAccess(InformesView.class)) {
            SideNavItem informesMenu = new SideNavItem("Informes", InformesView.class);
            nav.addItem(informesMenu);
        }


    	if (accessChecker.hasAccess(PersonasView.class)) {
            SideNavItem personasMenu = new SideNavItem("Personas", PersonasView.class);

            if (accessChecker.hasAccess(ClientesView.class)) {
                personasMenu.addItem(new SideNavItem("Clientes", ClientesView.class));
            }
            if (accessChecker.hasAccess(AsesoresView.class)) {
                personasMenu.addItem(new SideNavItem("Asesores", AsesoresView.class));
            }

            nav.addItem(personasMenu);
        }

        // The largest group, with ten master-data screens, each gated separately.
        if (accessChecker.hasAccess(DatosmaestrosView.class)) {
            SideNavItem datosMaestrosMenu = new SideNavItem("Datos Maestros", DatosmaestrosView.class);

            if (accessChecker.hasAccess(TiposDocumentoView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Tipos de Documento", TiposDocumentoView.class));
            }
            if (accessChecker.hasAccess(TiposOperacionView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Tipos de Operación", TiposOperacionView.class));
            }
            if (accessChecker.hasAccess(EstadosComisionView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Estados de Comisión", EstadosComisionView.class));
            }
            if (accessChecker.hasAccess(EstadosPolizaView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Estados de Póliza", EstadosPolizaView.class));
            }
            if (accessChecker.hasAccess(RamosView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Ramos", RamosView.class));
            }
            if (accessChecker.hasAccess(ProductosView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Productos", ProductosView.class));
            }
            if (accessChecker.hasAccess(AgenciasView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Agencias", AgenciasView.class));
            }
            if (accessChecker.hasAccess(AseguradorasView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Aseguradoras", AseguradorasView.class));
            }
            if (accessChecker.hasAccess(MunicipiosView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Municipios", MunicipiosView.class));
            }
            if (accessChecker.hasAccess(UsuariosView.class)) {
                datosMaestrosMenu.addItem(new SideNavItem("Usuarios", UsuariosView.class));
            }

            nav.addItem(datosMaestrosMenu);
        }

        return nav;
    }

    /**
     * Returns an empty footer that still occupies the end of the drawer.
     */
    private Footer createFooter() {
        Footer layout = new Footer();
      
        return layout;
    }

    /**
     * Runs after every route change, keeping the navbar heading in step with the view shown.
     */
    @Override
    protected void afterNavigation() {
        super.afterNavigation();
        viewTitle.setText(getCurrentPageTitle());
    }

    private String getCurrentPageTitle() {
        PageTitle title = getContent().getClass().getAnnotation(PageTitle.class);
        return title == null ? "" : title.value();
    }
}
