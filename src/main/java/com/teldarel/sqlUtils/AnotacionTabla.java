package com.teldarel.sqlUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacion para indicar el nombre de la tabla con la cual la clase sera asocciada
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AnotacionTabla 
{
	/**
	 * Propiedad de nombre de tabla asociada a la clase
	 */
	public String tabla();
}
