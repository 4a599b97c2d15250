package aereo.action;

/**
 * Version de este programa (nivel.mod.corr) y su estado de entrega.
 */
public class VersionAction 
{
	public static String getNivel(){
		return "1";
	}

	public static String getMod(){
		return "0";
	}

	public static String getCorr(){
		return "0";
	}

	public static String getEstado(){
		return "PRODUCCION";
	}

	public static String getTpVersion(){
		return getNivel()+"."+getMod()+"."+getCorr();
	}
}
