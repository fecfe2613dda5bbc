/*
 * Mutable data holder whose accessors, equals, hashCode and toString Lombok generates; mes, anio
 * and periodo carry @NotNull, which is checked only when Bean Validation runs.
 */
package com.evvaza.modelo;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Presupuesto implements Serializable {
  private Integer id;

  @NotNull
  private Integer mes;

  @NotNull
  private Integer anio;

  @NotNull
  private String periodo;

  private Double prima;

  private Double negocios;

  private Double comision;

  private String fechacreacion;

  private String fechaactualizacion;

  private String usuariocreacion;

  private String usuarioactualizacion;

  public Presupuesto(int id) {
    this.id = id;
  }
}
