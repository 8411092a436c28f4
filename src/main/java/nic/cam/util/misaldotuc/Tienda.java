/*
 * Holds one sale point; distrito can be set only through the three-argument constructor, while
 * nombre and direccion have setters, and the empty constructor leaves all three null.
 */
package nic.cam.util.misaldotuc;

/**
 * A sale point: its district, name and address.
 */
public class Tienda {
    private String distrito;
    private String nombre;
    private String direccion;

    public Tienda() {
    }

    public Tienda(String distrito, String nombre, String direccion) {
        this.distrito = distrito;
        this.nombre = nombre;
        this.direccion = direccion;
    }

    public String getDistrito() {
        return distrito;
    }
    public String getNombre() {
        return nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    public String getDireccion() {
        return direccion;
    }
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }
}
