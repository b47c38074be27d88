/*
 * Prints or formats an object's field values by reflection, reading each declared field through a
 * public getter named "get" plus the capitalised field name. One method writes each pair to
 * standard output and another builds a single comma-separated string. A helper also returns the
 * current time as a SQL timestamp.
 */
package com.teldarel.utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;

public class Utils {
    
    /**
     * Rejects a null object or one with no declared fields by throwing, then prints one "field:
     * value" line per field.
     */
    public static void escribePropiedadesObjeto(Object objeto) throws Exception{
        
        if( objeto == null) throw new Exception("Objeto no puede ser null");
                
        Class claseObjeto=objeto.getClass();
        
        // getDeclaredFields returns only fields declared in the object's own class, so inherited
        // fields are never shown.
        Field[] atributos=claseObjeto.getDeclaredFields();
        
        if(atributos.length == 0 ) throw new Exception("Objeto no posee atributos");
        
        Method[] metodos=claseObjeto.getMethods();
        
        if( metodos.length== 0) throw new Exception("Objeto no posee metodos");
        
        for (Field atributo : atributos) {
           
            String nombreAtributo=atributo.getName();
            // Builds the getter suffix by upper-casing the first character, so a field "edad"
            // leads to a lookup of "getEdad".
            String inicia=String.valueOf(nombreAtributo.charAt(0)).toUpperCase();
            
            if(nombreAtributo.length()>1)
                nombreAtributo=inicia +nombreAtributo.substring(1, nombreAtributo.length());
            else
                nombreAtributo=inicia;
           
            // getMethod finds only public methods, and a missing getter raises
            // NoSuchMethodException, which the catch reports as having no getter. Boolean "is"
            // getters are not tried, and an exception thrown by the getter itself gets the same
            // message.
            try {
                // Intenta obtener el método get del atributo
                Method metodo=claseObjeto.getMethod( "get"+nombreAtributo);
                   if(metodo!=null){
                    // La llamada al método get mostrar el valor del atributo 
                    Object obj=metodo.invoke(objeto);
                    System.out.println(atributo.getName()+": "+obj);
                    
                }else{
                    // No ejecuta el metodo get al ser null
                    System.out.println("Sin metodo Get para atributo "+atributo.getName());
                }
            } catch (Exception e) {
                // Intenta obtener el método get del atributo pero no existe
                System.out.println("Sin metodo Get para atributo "+atributo.getName());
            }
        }
       
    }
        
    /**
     * Follows the same traversal as the printing version, but returns a message string instead of
     * throwing when the object is null or has no fields.
     */
    public static String escribePropiedadesObjetoString(Object objeto){
        
        String resultado="";
        if( objeto == null) 
             return "OBJETO NULO";
                
        Class claseObjeto=objeto.getClass();
        
        Field[] atributos=claseObjeto.getDeclaredFields();
        
        if(atributos.length == 0 ) return "Objeto sin atributos definidos";
        
        Method[] metodos=claseObjeto.getMethods();
        
        if( metodos.length== 0) return "El objeto no posee metodos a mostrar";
        
        for (Field atributo : atributos) {
           
            String nombreAtributo=atributo.getName();
            String inicia=String.valueOf(nombreAtributo.charAt(0)).toUpperCase();
            
            if(nombreAtributo.length()>1)
                nombreAtributo=inicia +nombreAtributo.substring(1, nombreAtributo.length());
            else
                nombreAtributo=inicia;
           
            try {
                // Intenta obtener el método get del atributo
                Method metodo=claseObjeto.getMethod( "get"+nombreAtributo);
                   if(metodo!=null){
                    // La llamada al método get mostrar el valor del atributo 
                    Object obj=metodo.invoke(objeto);
                       // Each entry ends with ", " so that entries join into one line.
                       resultado += atributo.getName()+": "+obj+", ";
                    
                }else{
                    // No ejecuta el metodo get al ser null
                       resultado += atributo.getName()+" : Sin metodo Get, ";
                }
            } catch (Exception e) {
                // Intenta obtener el método get del atributo pero no existe
                 resultado += atributo.getName()+" : Sin metodo Get, ";
            }
        }
        // Drops the final ", ", turning "id: 5, nombre: Ana, " into "id: 5, nombre: Ana".
        resultado=(resultado.length()>2)? resultado.substring(0, resultado.length()-2):resultado;
        
        return resultado;
       
    }
        
    
     public static Timestamp timestampSysdate(){
          // Uses the system clock in milliseconds, so the value has millisecond precision.
          return new Timestamp(System.currentTimeMillis());
      }
     
}
