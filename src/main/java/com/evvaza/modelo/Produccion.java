/*
 * Mutable data holder whose accessors, equals, hashCode and both constructors Lombok generates,
 * while the hand-written toString takes the place of Lombok's.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Produccion {

  private Integer id;

  @NotNull
  private Integer poliza;

  @NotNull
  private Double primaneta;

  @NotNull
  private Double comisiondespuesimp;

  @NotNull
  private Double comisionasesor;

  @NotNull
  private Double comisiontotal;

  private LocalDate fecharecaudo;

  private LocalDate fechaestimadarecaudo;

  @NotNull
  private Estadoscomision estadocomision;

  private Double valorComisionReversada;

  private String fechacreacion;

  private String fechaactualizacion;

  private String usuariocreacion;

  private String usuarioactualizacion;

  public Produccion(Integer id) {
    this.id = id;
  }

  @Override
  public String toString() {
    // Appends each field in declaration order; nulls print as null, Doubles as Double.toString
    // gives them (1500 prints 1500.0), and LocalDate values in ISO year-month-day form.
    final StringBuilder sb = new StringBuilder();
    sb.append("Produccion{");
    sb.append("id=").append(id);
    sb.append(", poliza=").append(poliza);
    sb.append(", primaneta=").append(primaneta);
    sb.append(", comisiondespuesimp=").append(comisiondespuesimp);
    sb.append(", comisionasesor=").append(comisionasesor);
    sb.append(", comisiontotal=").append(comisiontotal);
    sb.append(", fecharecaudo=").append(fecharecaudo);
    sb.append(", fechaestimadarecaudo=").append(fechaestimadarecaudo);
    sb.append(", estadocomision=").append(estadocomision);
    sb.append(", valorComisionReversada=").append(valorComisionReversada);
    sb.append(", fechacreacion=").append(fechacreacion);
    sb.append(", fechaactualizacion=").append(fechaactualizacion);
    sb.append(", usuariocreacion=").append(usuariocreacion);
    sb.append(", usuarioactualizacion=").append(usuarioactualizacion);
    sb.append('}');
    return sb.toString();
  }
}
