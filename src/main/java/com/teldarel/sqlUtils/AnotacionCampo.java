package com.teldarel.sqlUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacion para especificar las columnas de la base de datos a la que el atributo representa
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AnotacionCampo 
{
	/**
	 * Campo representa el nombre de la columna en la base de datos que será asociada
	 */
	public String campo();
}
