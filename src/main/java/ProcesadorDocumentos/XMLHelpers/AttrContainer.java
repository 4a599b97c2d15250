package ProcesadorDocumentos.XMLHelpers;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container XML: un elemento cuyos hijos son sus items.
 */
public class AttrContainer 
{
	private Element elemento;
	private String nombreItem;

	/**
	 * Sin nombreItem, los items nuevos se llaman como el primero que ya tenga, o "item".
	 */
	public AttrContainer(Element elemento, String nombreItem){
		this.elemento = elemento;
		this.nombreItem = nombreItem;
	}

	public ContainerItem addItem(){
		if (nombreItem==null) {
			nombreItem = "item";
			for (Node n = elemento.getFirstChild(); n!=null; n = n.getNextSibling())
				if (n.getNodeType()==Node.ELEMENT_NODE) { nombreItem = n.getNodeName(); break; }
		}
		Element item = elemento.getOwnerDocument().createElement(nombreItem);
		elemento.appendChild(item);
		return new ContainerItem(item);
	}

	public int size(){
		int n = 0;
		for (Node hijo = elemento.getFirstChild(); hijo!=null; hijo = hijo.getNextSibling())
			if (hijo.getNodeType()==Node.ELEMENT_NODE) n++;
		return n;
	}
}
