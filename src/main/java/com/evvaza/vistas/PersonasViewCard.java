/*
 * Builds one list-item card with a classpath image on top, followed by a title, a subtitle and a
 * paragraph, all styled by utility class names. The caller supplies every text and the image path,
 * and attaches any click handling.
 */
package com.evvaza.vistas;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.ListItem;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.server.StreamResource;


public class PersonasViewCard extends ListItem {

    public PersonasViewCard(String textoImagen, String url, String Titulo, String subtitulo,  String texto) {
        addClassNames("bg-contrast-5", "flex", "flex-col", "items-start", "p-m", "rounded-l");

        Div div = new Div();
        div.addClassNames("bg-contrast", "flex", "items-center", "justify-center", "mb-m", "overflow-hidden", "rounded-m", "w-full");
        div.setHeight("160px");
        // The image is served as a stream resource named by textoImagen and read from the
        // classpath only when the browser requests it. A leading slash in url resolves from the
        // classpath root, as with /images/clientes.png.
        StreamResource imageResource = new StreamResource(textoImagen, () -> getClass().getResourceAsStream(url));
        Image image = new Image();
        image.setWidth("100%");
        image.setSrc(imageResource);
        image.setAlt(textoImagen);
        div.add(image);

        Span header = new Span();
        header.addClassNames("text-xl", "font-semibold");
        header.setText(Titulo);

        Span subtitle = new Span();
        subtitle.addClassNames("text-s", "text-secondary");
        subtitle.setText(subtitulo);

        Paragraph description = new Paragraph(texto);
        description.addClassName("my-m");

        add(div, header, subtitle, description);
    }

}
