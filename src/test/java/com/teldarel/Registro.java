/*
 * Plain bean that the row mappers and the spreadsheet writer fill and read in tests, with one
 * property for each Java type they handle: String, int, long, double, BigDecimal, Timestamp and
 * boolean.
 */
package com.teldarel;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Bean of the tests with a setter of each type that the mappers fill
 */
public class Registro {

	private String nombre;
	private int cantidad;
	private long folio;
	private double precio;
	/**
	 * Only the object-typed fields can stay null when a column is null; SqlTest expects a null
	 * SALDO to leave this null.
	 */
	private BigDecimal saldo;
	private Timestamp fecha;
	private boolean activo;

	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public int getCantidad() { return cantidad; }
	public void setCantidad(int cantidad) { this.cantidad = cantidad; }
	public long getFolio() { return folio; }
	public void setFolio(long folio) { this.folio = folio; }
	public double getPrecio() { return precio; }
	public void setPrecio(double precio) { this.precio = precio; }
	public BigDecimal getSaldo() { return saldo; }
	public void setSaldo(BigDecimal saldo) { this.saldo = saldo; }
	public Timestamp getFecha() { return fecha; }
	public void setFecha(Timestamp fecha) { this.fecha = fecha; }
	public boolean getActivo() { return activo; }
	public void setActivo(boolean activo) { this.activo = activo; }
}
