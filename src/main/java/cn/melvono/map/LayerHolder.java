package cn.melvono.map;

import cn.o.android.map.geometry.Shape;
import cn.o.android.style.Style;

import java.util.Map;

/**
 * Holds a shape, its style and optional attributes for a layer.
 */
public final class LayerHolder {
	/**
	 * Set through setIndex; a new holder keeps the default of 0.
	 */
	protected  int index;
	private   Shape  source;
	private   Style resource;
	/**
	 * May be null; getAttribute then returns null for every key.
	 */
	protected  final Map attributes;


	public LayerHolder(Shape shape,   Style style) {
		this(shape,style,null);
	}
	
	public LayerHolder(Shape shape,   Style style,Map attributes) {
		this.source = shape;
		this.resource = style;
		this.attributes=attributes;
	}

	/**
	 * @return  the style of the feature 
	 */
	public final Style getResource() {
		return resource;
	}
	
	public final Object   getAttribute(String key){
		Object object =null;
		if(attributes!=null){
			object =attributes.get(key);
		}
		 return  object;
	}

	final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the shape of the feature 
	 */
	public final Shape getSource() {
		return source;
	}

	/**
	 * Recycles the style and clears the shape and attributes in place, so objects shared with
	 * other holders are affected too.
	 */
	public final void release(){
		if(resource!=null){
			resource.recycle();
		}
		
		if(source!=null){
			source.clear();
		}
		if(attributes!=null){
              attributes.clear();
		}
	}

}
