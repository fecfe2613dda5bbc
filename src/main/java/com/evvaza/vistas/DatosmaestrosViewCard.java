/*
 * Builds one menu card as a list item: an image box on top, then a bold title, a secondary
 * subtitle and a description paragraph, all styled with utility class names.
 */
package com.evvaza.vistas;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.ListItem;
import com.vaadin.flow.component.html.Paragraph;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.server.StreamResource;

public class DatosmaestrosViewCard extends ListItem {

    public DatosmaestrosViewCard(String textoImagen, String url, String Titulo, String subtitulo, String texto) {
        addClassNames("bg-contrast-5", "flex", "flex-col", "items-start", "p-m", "rounded-l");

        Div div = new Div();
        div.addClassNames("bg-contrast", "flex", "items-center", "justify-center", "mb-m", "overflow-hidden",
                "rounded-m", "w-full");
        div.setHeight("160px");

        // The image is loaded lazily from the classpath: the supplier opens the stream for the
        // given path only when the browser requests it, and textoImagen serves both as the
        // resource name and as the alt text below.
        StreamResource imageResource = new StreamResource(textoImagen,
                () -> getClass().getResourceAsStream(url));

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
