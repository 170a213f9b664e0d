package com.selraria.exchange.mapi;

import com.selraria.exchange.EnumProperty;
import com.selraria.exchange.Property;
import com.selraria.mapi.PropValue;
import com.selraria.shared.IComplexConverter;
import com.selraria.shared.IProptag;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the values read from the store into the property map of an API object: each proptag
 * becomes its Property and store enum values become the API constants.
 */
class PropValueToApiMap implements IComplexConverter<Map<Property, Object>, PropValue> {

	private StoreProtocol m_store = null;

	PropValueToApiMap(StoreProtocol store) {
		m_store = store;
	}

	public Map<Property, Object> write(PropValue values) {
		Map<Property, Object> result = new HashMap<Property, Object>();

		for (int i = 0; i < values.count(); i++) {
			// The low 16 bits hold the type. A failed property is left out of the map, not mapped
			// to null.
			int tag = values.getProptag(i);
			// PT_ERROR: the store could not return this property
			if (IProptag.PT_ERROR == (tag & 0xFFFF))
				continue;

			Property prop = m_store.getProperty(tag);
			Object value = values.getValue(i);

			// Enum values become API constants. A String property that arrived as bytes is decoded
			// with the platform default charset.
			if (prop.isEnum())
				value = m_store.getApiValue((EnumProperty)prop, value);
			// The HTML body is kept as bytes by the store and as text by the API
			else if (String.class.equals(prop.getValueClass()) && byte[].class.isInstance(value))
				value = new String((byte[])value);

			// A proptag repeated in values keeps its last value.
			result.put(prop, value);
		}

		return result;
	}
}
