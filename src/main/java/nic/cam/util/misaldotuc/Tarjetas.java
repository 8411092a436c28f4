/*
 * Holds one card as read from the tarjetas table: its number, returned by getID, its name, and the
 * last balance text that MisTarjetas sets through setLastSaldo.
 */
package nic.cam.util.misaldotuc;

public class Tarjetas {
	private String NUM;
    private String nombre;
    private String lastsaldo;

    public Tarjetas(String NUM,String nombre) {
		this.NUM = NUM;
        this.nombre = nombre;
	}

    public String getID(){
		return NUM;
	}
	public String getNOMBRE() {
		return nombre;
	}
	public void setNOMBRE(String nombre) {
		this.nombre = nombre;
	}
    public String getLastSaldo() {
        return lastsaldo;
    }
    public void setLastSaldo(String saldo) {
        lastsaldo = saldo;
    }
}
