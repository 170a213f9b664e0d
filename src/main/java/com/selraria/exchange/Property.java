/*
 * Keeps a process-wide registry of named properties with a value type: every constructor registers
 * the new instance under its key in a static map, and findProperty returns whatever is registered
 * there. The type starts as INTERNAL and is changed through the protected constructor or setType
 * by subclasses. getValueClass turns the type into the Java class a value should have.
 */
package com.selraria.exchange;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Property {
  
  public enum Type {
    
    // Actual types used in Proptag, Named, Strings, used to classify properties in general
    BINARY,
    BOOLEAN,
    DATE,
    DOUBLE,
    FLOAT,
    INTEGER,
    LONG,
    SHORT, 
    STRING,
        
    // For internal use, not mapped to a MAPI Proptag
    INTERNAL,
    ENUM,
    STRING_ARRAY;
  }  
  
  /**
   * Shared by all instances and filled from the constructors, so building a Property is enough to
   * make it findable.
   */
  private static final Map<String, Property> s_master = new HashMap<String, Property>();
  
  
  private Type m_type = Type.INTERNAL; 
  private String m_sKey;
  
  protected Property(String sKey, Type type) {
    // Registration runs inside this(sKey), so the instance is already in the map while its type is
    // still INTERNAL.
    this(sKey);
    this.setType(type);
  }
  Property(String sKey) { // package protected
      m_sKey = sKey;
      registerProperty(sKey);
  }
  
  
  
  
  public boolean isProptag() { return false; }
  public boolean isNamed() { return false; }
  public boolean isEnum() { return m_type.equals(Type.ENUM); }
  
  public Type getType() { return m_type; }
  protected void setType(Type type) { m_type = type; }
  
  
  
  private void registerProperty(String sKey) {
      if (!s_master.containsKey(sKey))
          s_master.put(sKey, this);
      
      // Because this put always runs, a second Property built with an existing key replaces the
      // first one in the map.
      s_master.put(sKey, this);
  }  
  public static Property findProperty(String sKey) { return s_master.get(sKey); }  
  
  public Class<?> getValueClass() {
    Class<?> c;
    
    switch(m_type) {
      
      case BINARY:
          c = byte[].class;
      break;
      case BOOLEAN:
          c = Boolean.class;
      break;
      case DATE:
          c = Date.class;
      break;
      case DOUBLE:
          c = Double.class;
      break;
      case FLOAT:
          c = Float.class;
      break;
      case INTEGER:
          c = Integer.class;
      break;
      case LONG:
          c = Long.class;
      break;
      case SHORT:
          c = Short.class;
      break;
      case STRING:
          c = String.class;
      break;
      case STRING_ARRAY:
          c = String[].class;
      break;
      // INTERNAL and ENUM have no case above, so both yield Object.class.
      default:
          c = Object.class;
      break;
    }
    
    
    return c;
  }
  
  public String getKey() { return m_sKey; }
}
