/*
 * Translates between API enum constants and a store protocol's own values for six enum-valued
 * properties. The constructor builds one two-way map per property by asking the subclass, through
 * getProtocolEnumValue, for the store value of each constant. getStoreValue looks up in the
 * API-to-store direction and getApiValue in the reverse, both in the map for the given property.
 */
package com.selraria.exchange.protocol;

import com.selraria.exchange.AttachmentType;
import com.selraria.exchange.BusyStatus;
import com.selraria.exchange.EnumProperty;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.IAttachment;
import com.selraria.exchange.IMessage;
import com.selraria.exchange.ITask;
import com.selraria.exchange.Importance;
import com.selraria.exchange.MeetingStatus;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.TaskStatus;
import com.selraria.util.ReverseMap;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStoreProtocol implements IStoreProtocol {
	
	private Map<EnumProperty, ReverseMap<Enum<?>,Object>> m_map = null;
	
	/**
	 * getProtocolEnumValue is called from this constructor, before any subclass field initializers
	 * have run, so implementations must answer without relying on their own instance fields.
	 */
	protected AbstractStoreProtocol() {
		m_map = new HashMap<EnumProperty, ReverseMap<Enum<?>, Object>>();
		m_map.put(IMessage.IMPORTANCE, fillEnumMapping(Importance.class));
		m_map.put(IAppointment.MEETING_STATUS, fillEnumMapping(MeetingStatus.class));
		m_map.put(ITask.STATUS, fillEnumMapping(TaskStatus.class));
		m_map.put(IAttachment.ATTACH_METHOD, fillEnumMapping(AttachmentType.class));
		m_map.put(IAppointment.SENSITIVITY, fillEnumMapping(Sensitivity.class));
		m_map.put(IAppointment.BUSY_STATUS, fillEnumMapping(BusyStatus.class));
	}
	
	@SuppressWarnings("boxing")
	final <T extends Enum<T>> ReverseMap<Enum<?>,Object> fillEnumMapping(Class<T> clazz) {
		ReverseMap<Enum<?>,Object> map = new ReverseMap<Enum<?>, Object>();
		
		for(Enum<?> entry : clazz.getEnumConstants()) {
			Object value = getProtocolEnumValue(entry);
			
			// A constant whose store value is null gets no entry, so it is left out of the mapping
			// in both directions.
			if (value != null) {
				map.put(entry, value);
			}
		}
		
		return map;
	}

	
	protected abstract Object getProtocolEnumValue(Enum<?> value);

	/**
	 * The property must be one of the six keyed in the constructor; for any other, m_map.get
	 * yields null and the chained call throws NullPointerException.
	 */
	public Object getStoreValue(EnumProperty property, Enum<?> value) {
		
		return m_map.get(property).get(value);
		
	}

	public Enum<?> getApiValue(EnumProperty property, Object value) {
		return m_map.get(property).getReverse(value);
		
	}
	
	
}
