package ProcesadorDocumentos.XMLHelpers;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Elemento XML con atributos y containers hijos.
 */
public class ContainerItem 
{
	protected Element elemento;

	public ContainerItem(Element elemento){
		this.elemento = elemento;
	}

	/**
	 * null si el atributo no existe.
	 */
	public String getAttribute(String nombre){
		return elemento.hasAttribute(nombre) ? elemento.getAttribute(nombre) : null;
	}

	public void setAttribute(String nombre, String valor){
		elemento.setAttribute(nombre,valor);
	}

	/**
	 * Container hijo con ese nombre, o null si no existe.
	 */
	public AttrContainer getContainer(String nombre){
		for (Node n = elemento.getFirstChild(); n!=null; n = n.getNextSibling())
			if (n.getNodeType()==Node.ELEMENT_NODE && n.getNodeName().equals(nombre))
				return new AttrContainer((Element) n,null);
		return null;
	}

	/**
	 * Agrega el container hijo "nombre", cuyos items se llaman "nombreItem".
	 */
	public AttrContainer addContainer(String nombre, String nombreItem){
		Element e = elemento.getOwnerDocument().createElement(nombre);
		elemento.appendChild(e);
		return new AttrContainer(e,nombreItem);
	}
}
