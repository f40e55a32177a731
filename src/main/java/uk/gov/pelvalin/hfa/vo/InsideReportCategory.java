package uk.gov.pelvalin.hfa.vo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Builds a category tree from nested category XML elements, each with optional id2, name, other
 * and toplevel attributes and its own inline category children. message and refCategory have no
 * XML mapping and change only through their setters; refCategory links this node to another
 * category object. toString sums up one node for logging.
 */
@Root(name = "category", strict = false)
public class InsideReportCategory {
	
	/**
	 * The category id comes from the attribute named id2.
	 */
	@Attribute(name = "id2", required = false)
	private String categoryId;
	
	@Attribute(required = false)
	private String name;
	
	@Attribute(required = false)
	private boolean other;
	
	private String message;
	
	@Attribute(name = "toplevel", required = false)
	private boolean topLevel;
	
	/**
	 * Stays null for a leaf that has no child category elements.
	 */
	@ElementList(entry = "category", inline = true, required = false)
	private List<InsideReportCategory> children; 
	
	private InsideReportCategory refCategory;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public InsideReportCategory getRefCategory() {
		return refCategory;
	}

	public void setRefCategory(InsideReportCategory ref) {
		this.refCategory = ref;
	}

	public boolean isTopLevel() {
		return topLevel;
	}

	public void setTopLevel(boolean topLevel) {
		this.topLevel = topLevel;
	}

	public boolean isOther() {
		return other;
	}

	public void setOther(boolean other) {
		this.other = other;
	}
	
	public List<InsideReportCategory> getChildren() {
		return children;
	}

	public void setChildren(List<InsideReportCategory> children) {
		this.children = children;
	}

	@Override
	public String toString() {
		// Starts with the class name, the identity hash in hex and the name, then appends only the
		// flags that apply. For example, a top-level node with three children ends in ", toplevel,
		// children: 3". An empty child list is not reported.
		String res = String.format("<%s@%x>: %s", getClass().getName(), System.identityHashCode(this), getName());
		if (isTopLevel()) {
			res += ", toplevel";
		}
		if (isOther()) {
			res += ", other";
		}
		if (getRefCategory() != null) {
			res += ", ref:" + getRefCategory().getName();
		}
		if (getChildren() != null && getChildren().size() > 0) {
			res += ", children: " + getChildren().size();
		}
		return res;
	}
}
