package sms.soap;

import java.util.Vector;

/**
 * Definicion de un tipo de documento en la configuracion.
 */
public class TipoDocumento 
{
	private String codigo;
	private String version;
	private Vector atributosExtra;
	private Config config;

	public TipoDocumento(String codigo, String version, Vector atributosExtra, Config config){
		this.codigo = codigo;
		this.version = version;
		this.atributosExtra = atributosExtra;
		this.config = config;
	}

	public String getCodigo(){
		return codigo;
	}

	public String getVersion(){
		return version;
	}

	/**
	 * Nombres de atributos o containers que van en el nombre de archivo de un documento nuevo.
	 */
	public Vector getAtributosExtra(){
		return atributosExtra;
	}

	/**
	 * Numero para un documento sin referencia; queda guardado en la configuracion del home.
	 */
	public int siguienteNumero(){
		return config.siguienteNumero(codigo,version);
	}
}
