package com.evvaza.utilitarios;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDate;

/**
 * Serializable value holder for one production record; equality and hashing cover every field, so
 * two instances with the same values are interchangeable in sets and maps.
 */
public class ProduccionBase implements Serializable {
    private Integer id;
    private Integer poliza;
    /**
     * Bean Validation only enforces this when a validator is run on the object; the field itself
     * accepts null through the setter and constructors.
     */
    @NotNull
    private Double primaneta;
    @NotNull
    private Double comisiondespuesimp;
    @NotNull
    private Double comisionasesor;
    @NotNull
    private Double comisiontotal;
    /**
     * Dates are LocalDate, compared by calendar day with no time zone, while the audit timestamps
     * below stay plain strings.
     */
    private LocalDate fecharecaudo;    
    private LocalDate fechaestimadarecaudo;
    @NotNull
    private Integer estadocomision;
    private Double valorComisionReversada;
    /**
     * Kept as text, so equality is exact string comparison: two renderings of the same instant in
     * different formats count as different.
     */
    private String fechacreacion;
    private String fechaactualizacion;
    private String usuariocreacion;
    private String usuarioactualizacion;

    /**
     * Leaves every other field null, so such an object fails validation on the NotNull fields
     * until they are set.
     */
    public ProduccionBase(Integer id) {
        this.id = id;
    }

    public Integer getId() {
		return id;
	}
    
    public Integer getPoliza() {
		return poliza;
	}
    
    public Double getPrimaneta() {
		return primaneta;
	}
      
    public Double getComisiondespuesimp() {
		return comisiondespuesimp;
	}    

    public Double getComisionasesor() {
		return comisionasesor;
	}      
    
    public Double getComisiontotal() {
		return comisiontotal;
	}
    
    public LocalDate getFecharecaudo() {
		return fecharecaudo;
	}     
    
    public LocalDate getFechaestimadarecaudo() {
		return fechaestimadarecaudo;
	}    
    
    public Integer getEstadocomision() {
		return estadocomision;
	}      
   
    public Double getValorComisionReversada() {
		return valorComisionReversada;
	}  

    public String getFechacreacion() {
		return fechacreacion;
	}  

    public String getFechaactualizacion() {
		return fechaactualizacion;
	}  

    public String getUsuariocreacion() {
		return usuariocreacion;
	}    
   
    public String getUsuarioactualizacion() {
		return usuarioactualizacion;
	}      

    public void setId(final Integer id) {
		this.id = id;
	}
    
    public void setPoliza(final Integer poliza) {
		this.poliza = poliza;
	}

    public void setPrimaneta(final Double primaneta) {
		this.primaneta = primaneta;
	} 
    
    public void setComisiondespuesimp(final Double comisiondespuesimp) {
		this.comisiondespuesimp = comisiondespuesimp;
	}

    public void setComisionasesor(final Double comisionasesor) {
		this.comisionasesor = comisionasesor;
	}
    
    public void setComisiontotal(final Double comisiontotal) {
		this.comisiontotal = comisiontotal;
	}

    public void setFecharecaudo(final LocalDate fecharecaudo) {
		this.fecharecaudo = fecharecaudo;
	} 
    
    public void setFechaestimadarecaudo(final LocalDate fechaestimadarecaudo) {
		this.fechaestimadarecaudo = fechaestimadarecaudo;
	} 

    public void setEstadocomision(final Integer estadocomision) {
		this.estadocomision = estadocomision;
	}  
    
    public void setValorComisionReversada(final Double valorComisionReversada) {
		this.valorComisionReversada = valorComisionReversada;
	}

    public void setFechacreacion(final String fechacreacion) {
		this.fechacreacion = fechacreacion;
	}  

    public void setFechaactualizacion(final String fechaactualizacion) {
		this.fechaactualizacion = fechaactualizacion;
	}

    public void setUsuariocreacion(final String usuariocreacion) {
		this.usuariocreacion = usuariocreacion;
	}

    public void setUsuarioactualizacion(final String usuarioactualizacion) {
		this.usuarioactualizacion = usuarioactualizacion;
	}      


    /**
     * All fourteen fields take part, id included, so two records with equal data but different ids
     * are unequal, and an object changed after being put in a HashSet or used as a map key will no
     * longer be found.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Pattern matching binds other only when o is a ProduccionBase or subclass; null also
        // lands here and yields false.
        if (!(o instanceof ProduccionBase other)) {
            return false;
        }
        // Asking the other side keeps the check symmetric: a subclass that overrides canEqual to
        // demand its own type refuses comparison with a plain base instance, in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        // Each labelled block below treats two nulls as equal, a null against a value as unequal,
        // and otherwise defers to the field's equals; breaking out of the label means the field
        // matches.
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        idMatches: {
            if (this$id == null) {
                if (other$id == null) {
                    break idMatches;
                }
            }
            else if (this$id.equals(other$id)) {
                break idMatches;
            }
            return false;
        }
        final Object this$poliza = this.getPoliza();
        final Object other$poliza = other.getPoliza();
        polizaMatches: {
            if (this$poliza == null) {
                if (other$poliza == null) {
                    break polizaMatches;
                }
            }
            else if (this$poliza.equals(other$poliza)) {
                break polizaMatches;
            }
            return false;
        }
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN, unlike
        // the primitive == operator.
        final Object this$primaneta = this.getPrimaneta();
        final Object other$primaneta = other.getPrimaneta();
        primanetaMatches: {
            if (this$primaneta == null) {
                if (other$primaneta == null) {
                    break primanetaMatches;
                }
            }
            else if (this$primaneta.equals(other$primaneta)) {
                break primanetaMatches;
            }
            return false;
        }
        final Object this$comisiondespuesimp = this.getComisiondespuesimp();
        final Object other$comisiondespuesimp = other.getComisiondespuesimp();
        comisiondespuesimpMatches: {
            if (this$comisiondespuesimp == null) {
                if (other$comisiondespuesimp == null) {
                    break comisiondespuesimpMatches;
                }
            }
            else if (this$comisiondespuesimp.equals(other$comisiondespuesimp)) {
                break comisiondespuesimpMatches;
            }
            return false;
        }
        final Object this$comisionasesor = this.getComisionasesor();
        final Object other$comisionasesor = other.getComisionasesor();
        comisionasesorMatches: {
            if (this$comisionasesor == null) {
                if (other$comisionasesor == null) {
                    break comisionasesorMatches;
                }
            }
            else if (this$comisionasesor.equals(other$comisionasesor)) {
                break comisionasesorMatches;
            }
            return false;
        }
        final Object this$comisiontotal = this.getComisiontotal();
        final Object other$comisiontotal = other.getComisiontotal();
        comisiontotalMatches: {
            if (this$comisiontotal == null) {
                if (other$comisiontotal == null) {
                    break comisiontotalMatches;
                }
            }
            else if (this$comisiontotal.equals(other$comisiontotal)) {
                break comisiontotalMatches;
            }
            return false;
        }
        final Object this$estadocomision = this.getEstadocomision();
        final Object other$estadocomision = other.getEstadocomision();
        estadocomisionMatches: {
            if (this$estadocomision == null) {
                if (other$estadocomision == null) {
                    break estadocomisionMatches;
                }
            }
            else if (this$estadocomision.equals(other$estadocomision)) {
                break estadocomisionMatches;
            }
            return false;
        }
        final Object this$valorComisionReversada = this.getValorComisionReversada();
        final Object other$valorComisionReversada = other.getValorComisionReversada();
        valorComisionReversadaMatches: {
            if (this$valorComisionReversada == null) {
                if (other$valorComisionReversada == null) {
                    break valorComisionReversadaMatches;
                }
            }
            else if (this$valorComisionReversada.equals(other$valorComisionReversada)) {
                break valorComisionReversadaMatches;
            }
            return false;
        }
        final Object this$fecharecaudo = this.getFecharecaudo();
        final Object other$fecharecaudo = other.getFecharecaudo();
        fecharecaudoMatches: {
            if (this$fecharecaudo == null) {
                if (other$fecharecaudo == null) {
                    break fecharecaudoMatches;
                }
            }
            else if (this$fecharecaudo.equals(other$fecharecaudo)) {
                break fecharecaudoMatches;
            }
            return false;
        }
        final Object this$fechaestimadarecaudo = this.getFechaestimadarecaudo();
        final Object other$fechaestimadarecaudo = other.getFechaestimadarecaudo();
        fechaestimadarecaudoMatches: {
            if (this$fechaestimadarecaudo == null) {
                if (other$fechaestimadarecaudo == null) {
                    break fechaestimadarecaudoMatches;
                }
            }
            else if (this$fechaestimadarecaudo.equals(other$fechaestimadarecaudo)) {
                break fechaestimadarecaudoMatches;
            }
            return false;
        }
        final Object this$fechacreacion = this.getFechacreacion();
        final Object other$fechacreacion = other.getFechacreacion();
        fechacreacionMatches: {
            if (this$fechacreacion == null) {
                if (other$fechacreacion == null) {
                    break fechacreacionMatches;
                }
            }
            else if (this$fechacreacion.equals(other$fechacreacion)) {
                break fechacreacionMatches;
            }
            return false;
        }
        final Object this$fechaactualizacion = this.getFechaactualizacion();
        final Object other$fechaactualizacion = other.getFechaactualizacion();
        fechaactualizacionMatches: {
            if (this$fechaactualizacion == null) {
                if (other$fechaactualizacion == null) {
                    break fechaactualizacionMatches;
                }
            }
            else if (this$fechaactualizacion.equals(other$fechaactualizacion)) {
                break fechaactualizacionMatches;
            }
            return false;
        }
        final Object this$usuariocreacion = this.getUsuariocreacion();
        final Object other$usuariocreacion = other.getUsuariocreacion();
        usuariocreacionMatches: {
            if (this$usuariocreacion == null) {
                if (other$usuariocreacion == null) {
                    break usuariocreacionMatches;
                }
            }
            else if (this$usuariocreacion.equals(other$usuariocreacion)) {
                break usuariocreacionMatches;
            }
            return false;
        }
        // The last field returns the overall result directly instead of using a labelled block.
        final Object this$usuarioactualizacion = this.getUsuarioactualizacion();
        final Object other$usuarioactualizacion = other.getUsuarioactualizacion();
        if (this$usuarioactualizacion == null) {
            if (other$usuarioactualizacion == null) {
                return true;
            }
        }
        else if (this$usuarioactualizacion.equals(other$usuarioactualizacion)) {
            return true;
        }
        return false;
    }

    /**
     * Subclasses that add state should override this to require their own type, otherwise equality
     * with the base class would ignore the extra fields.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ProduccionBase;
    }

    /**
     * Must combine exactly the fields equals compares, or equal objects could hash differently.
     * Each step multiplies by 59 and adds the field hash, using 43 for null; overflow simply wraps
     * in int arithmetic. With only id set to 7 the first step gives 1*59+7 = 66, and each
     * remaining null field then applies result*59+43.
     */
    @Override
    public int hashCode() {
        // Declared for readability; the literal 59 is used directly below, so changing this
        // constant alone changes nothing.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * 59 + (($id == null) ? 43 : $id.hashCode());
        final Object $poliza = this.getPoliza();
        result = result * 59 + (($poliza == null) ? 43 : $poliza.hashCode());
        final Object $primaneta = this.getPrimaneta();
        result = result * 59 + (($primaneta == null) ? 43 : $primaneta.hashCode());
        final Object $comisiondespuesimp = this.getComisiondespuesimp();
        result = result * 59 + (($comisiondespuesimp == null) ? 43 : $comisiondespuesimp.hashCode());
        final Object $comisionasesor = this.getComisionasesor();
        result = result * 59 + (($comisionasesor == null) ? 43 : $comisionasesor.hashCode());
        final Object $comisiontotal = this.getComisiontotal();
        result = result * 59 + (($comisiontotal == null) ? 43 : $comisiontotal.hashCode());
        final Object $estadocomision = this.getEstadocomision();
        result = result * 59 + (($estadocomision == null) ? 43 : $estadocomision.hashCode());
        final Object $valorComisionReversada = this.getValorComisionReversada();
        result = result * 59 + (($valorComisionReversada == null) ? 43 : $valorComisionReversada.hashCode());
        final Object $fecharecaudo = this.getFecharecaudo();
        result = result * 59 + (($fecharecaudo == null) ? 43 : $fecharecaudo.hashCode());
        final Object $fechaestimadarecaudo = this.getFechaestimadarecaudo();
        result = result * 59 + (($fechaestimadarecaudo == null) ? 43 : $fechaestimadarecaudo.hashCode());
        final Object $fechacreacion = this.getFechacreacion();
        result = result * 59 + (($fechacreacion == null) ? 43 : $fechacreacion.hashCode());
        final Object $fechaactualizacion = this.getFechaactualizacion();
        result = result * 59 + (($fechaactualizacion == null) ? 43 : $fechaactualizacion.hashCode());
        final Object $usuariocreacion = this.getUsuariocreacion();
        result = result * 59 + (($usuariocreacion == null) ? 43 : $usuariocreacion.hashCode());
        final Object $usuarioactualizacion = this.getUsuarioactualizacion();
        result = result * 59 + (($usuarioactualizacion == null) ? 43 : $usuarioactualizacion.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including the user names from the audit fields, so log output
        // carries them.
        return "ProduccionBase(id=" + this.getId() + ", poliza=" + this.getPoliza() + ", primaneta=" + this.getPrimaneta() + ", comisiondespuesimp=" + this.getComisiondespuesimp() + ", comisionasesor=" + this.getComisionasesor() + ", comisiontotal=" + this.getComisiontotal() + ", fecharecaudo=" + this.getFecharecaudo() + ", fechaestimadarecaudo=" + this.getFechaestimadarecaudo() + ", estadocomision=" + this.getEstadocomision() + ", valorComisionReversada=" + this.getValorComisionReversada() + ", fechacreacion=" + this.getFechacreacion() + ", fechaactualizacion=" + this.getFechaactualizacion() + ", usuariocreacion=" + this.getUsuariocreacion() + ", usuarioactualizacion=" + this.getUsuarioactualizacion() + ")";
    }

    /**
     * No-argument constructor, which frameworks that instantiate beans by reflection depend on.
     */
    public ProduccionBase() {
    }

    /**
     * Assigns arguments in declaration order; the two LocalDate parameters sit between
     * comisiontotal and estadocomision, so a positional mix-up among same-typed neighbours
     * compiles silently.
     */
    public ProduccionBase (final Integer id, final Integer poliza, final Double primaneta, final Double comisiondespuesimp, final Double comisionasesor, final Double comisiontotal, final LocalDate fecharecaudo , final LocalDate fechaestimadarecaudo, final Integer estadocomision, final Double valorComisionReversada, final String fechacreacion, final String fechaactualizacion, final String usuariocreacion, final String usuarioactualizacion) {
        this.id = id;
        this.poliza = poliza;
        this.primaneta = primaneta;
        this.comisiondespuesimp = comisiondespuesimp;
        this.comisionasesor = comisionasesor;
        this.comisiontotal = comisiontotal;
        this.fecharecaudo = fecharecaudo;
        this.fechaestimadarecaudo = fechaestimadarecaudo;
        this.estadocomision = estadocomision;
        this.valorComisionReversada = valorComisionReversada;
        this.fechacreacion = fechacreacion;
        this.fechaactualizacion = fechaactualizacion;
        this.usuariocreacion = usuariocreacion;
        this.usuarioactualizacion = usuarioactualizacion;        
    }
}
