package com.evvaza.vistas;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.server.StreamResource;


/**
 * Footer shared by the views: logo and credit on the left, web link and social buttons on the
 * right.
 */
public class FooterView extends VerticalLayout {

    public FooterView() {
        // Texto de autoría
        Span developedByText = new Span("Desarrollado por: Acme Soluciones");
        developedByText.getStyle().setColor("blue"); // Hacer el texto azul
        developedByText.getStyle().setFontWeight("bold");

        // Cargar la imagen como recurso de flujo
        StreamResource imageResource = new StreamResource("Logo", () -> 
            getClass().getResourceAsStream("/images/Logo B-Smart.png"));
        
        // Añadir la imagen a la vista
        Image logoImage = new Image();
        // The image bytes come from the classpath only when the browser asks for them. A missing
        // file shows as a broken image, not a failure while building the view.
        logoImage.setSrc(imageResource);
        logoImage.setAlt("Logo");
        logoImage.setWidth("30px"); // Ancho de la imagen
        logoImage.setHeight("30px"); // Altura de la imagen
        
        // Layout para el texto y la imagen
        HorizontalLayout logoAndTextLayout = new HorizontalLayout(logoImage, developedByText);
        logoAndTextLayout.setWidthFull();
        logoAndTextLayout.setAlignItems(FlexComponent.Alignment.CENTER);
        
        // Crear botones con ícono sin fondo de botón
        Button whatsappButton = createWhatsAppButton("/images/whatsapp.png", "WhatsApp", "whatsapp", "+570000000000");
        Button facebookButton = createSocialMediaButton("/images/facebook.png", "Facebook", "facebook", "https://www.facebook.com/AcmeSoluciones");
        Button linkedinButton = createSocialMediaButton("/images/linkedin.png", "LinkedIn", "linkedin", "https://www.linkedin.com/in/usuario-ejemplo");
        Button instagramButton = createSocialMediaButton("/images/instagram.png", "Instagram", "instagram", "https://www.instagram.com/p/publicacion-ejemplo");

        // Enlace a la página web
        Anchor webpageLink = new Anchor("https://www.acme-soluciones.example", "www.acme-soluciones.example");
        // Opens the site in a new browser tab so the application stays open.
        webpageLink.setTarget("_blank");
        webpageLink.getStyle().set("white-space", "nowrap");
        webpageLink.setWidthFull();
        
        // Layout horizontal para los botones y la página web
        HorizontalLayout buttonsAndWebpageLayout = new HorizontalLayout(webpageLink, whatsappButton, linkedinButton, instagramButton, facebookButton);
        buttonsAndWebpageLayout.setSpacing(true);
        buttonsAndWebpageLayout.setWidthFull();
        buttonsAndWebpageLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        
        // Layout principal del Footer
        FlexLayout layout = new FlexLayout();
        layout.setWidthFull();
        // BETWEEN pushes the logo block and the link block to opposite edges of the footer.
        layout.setJustifyContentMode(FlexComponent.JustifyContentMode.BETWEEN);
        
        layout.add(logoAndTextLayout); // Agregar layout con logo y texto
        FlexLayout buttonsAndWebpageContainer = new FlexLayout(buttonsAndWebpageLayout);
        buttonsAndWebpageContainer.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        layout.add(buttonsAndWebpageContainer);
        
        add(layout);
    }
    
    private Button createWhatsAppButton(String iconPath, String tooltip, String nombre, String phoneNumber) {
        Button button = new Button();
        // The resource name given here doubles as the alt text.
        StreamResource iconResource = new StreamResource(nombre, () -> getClass().getResourceAsStream(iconPath));
        Image iconImage = new Image(iconResource, nombre);
        iconImage.setWidth("24px");
        iconImage.setHeight("24px");
        button.setIcon(iconImage);
        // The tertiary theme removes the button background so only the icon shows; the title
        // attribute gives the hover tooltip.
        button.getElement().setAttribute("theme", "tertiary"); // Hacer el botón sin fondo
        button.getElement().setAttribute("title", tooltip);
        
        // Crear el link de WhatsApp con el número de teléfono
        String waLink = "https://wa.me/" + phoneNumber;
        
        // Agregar el evento de clic para redirigir al link de WhatsApp
        button.addClickListener(e -> UI.getCurrent().getPage().open(waLink));
        
        return button;
    }
    
    private Button createSocialMediaButton(String iconPath, String tooltip, String nombre, String url) {
        Button button = new Button();
        StreamResource iconResource = new StreamResource(nombre, () -> getClass().getResourceAsStream(iconPath));
        Image iconImage = new Image(iconResource, nombre);
        iconImage.setWidth("24px");
        iconImage.setHeight("24px");
        button.setIcon(iconImage);
        button.getElement().setAttribute("theme", "tertiary"); 
        button.getElement().setAttribute("title", tooltip);
        
        // Agregar el evento de clic para redirigir a los links de las redes sociales
        button.addClickListener(e -> UI.getCurrent().getPage().open(url));
        
        return button;
    }
}
