/*
 * Holds a column's header label and the bean property whose getter supplies that column's values
 * when GeneradorXls writes a sheet from objects.
 */
package com.teldarel.hojaCalculo.dto;

public class Columna {
	private String etiqueta ;
	/**
	 * Turned into a getter name by upper-casing its first letter, so "nombre" is read through
	 * getNombre().
	 */
	private String atributoBean ;
	
	public Columna () {
		
	}
	
	public Columna ( String etiqueta, String atributoBean ) {
		this.etiqueta = etiqueta ;
		this.atributoBean = atributoBean ;
	}
	
	public String getEtiqueta() {
		return etiqueta;
	}
	
	public String getAtributoBean() {
		return atributoBean;
	}
	
	public void setEtiqueta ( String etiqueta ) {
		this.etiqueta = etiqueta;
	}
	
	public void setAtributoBean ( String atributoBean ) {
		this.atributoBean = atributoBean;
	}
}
