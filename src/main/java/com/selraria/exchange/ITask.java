package com.selraria.exchange;

import java.util.Date;

/**
 * Exchange task
 */
public interface ITask extends IContentItem
{

	//
	// Named properties
	//
	public static final Property	START_DATE				= new NamedProperty("StartDate", NamedProperty.TASKS, 0x8104, Property.Type.DATE);
	/**
	 * Task named properties are looked up by numeric id in the tasks property set.
	 */
	public static final Property	DUE_DATE				= new NamedProperty("DueDate", NamedProperty.TASKS, 0x8105, Property.Type.DATE);
	public static final Property	COMPLETED_DATE			= new NamedProperty("DateCompleted", NamedProperty.TASKS, 0x810f, Property.Type.DATE);
	public static final Property	PERCENT_COMPLETE		= new NamedProperty("PercentComplete", NamedProperty.TASKS, 0x8102, Property.Type.DOUBLE);

	/**
	 * Billing and mileage live in the common property set, not the tasks set.
	 */
	public static final Property	BILLING_INFO			= new NamedProperty("BillingInformation", NamedProperty.COMMON, 0x8535, Property.Type.STRING);
	public static final Property	MILEAGE_INFO			= new NamedProperty("Mileage", NamedProperty.COMMON, 0x8534, Property.Type.STRING);
	public static final Property	TOTAL_WORK				= new NamedProperty("TotalWork", NamedProperty.TASKS, 0x8111, Property.Type.INTEGER);
	public static final Property	ACTUAL_WORK				= new NamedProperty("ActualWork", NamedProperty.TASKS, 0x8110, Property.Type.INTEGER);
	public static final Property	COMPLETE				= new NamedProperty("Completed", NamedProperty.TASKS, 0x811c, Property.Type.BOOLEAN);
	/**
	 * Internal enum key, mapped to server values elsewhere.
	 */
	public static final EnumProperty STATUS					= new EnumProperty("task_status", TaskStatus.class);

	public static final Property	OWNER_NAME				= new NamedProperty("task_owner_name", NamedProperty.TASKS, 0x811f, Property.Type.STRING);

	/**
	 * Multi-valued string property.
	 */
	public static final Property	COMPANIES				= new NamedProperty("Companies", NamedProperty.COMMON, 0x8539, Property.Type.STRING_ARRAY);




	/**
	 * Sets target end date for task.
	 * @param dueDate
	 */
	public void setDueDate(Date dueDate);

	public Date getDueDate();

	/**
	 * Sets date when the work on task should be started.
	 * @param startDate
	 */
	public void setStartDate(Date startDate);

	public Date getStartDate();


	/**
	 * Defines current status of the task.
	 *
	 * @param status
	 */
	public void setStatus(TaskStatus status);
	public TaskStatus getStatus();


	/**
	 * Sets the name of task owner.
	 * @param owner
	 */
	public void setOwner(String owner);
	public String getOwner();


	/**
	 * Sets task completion percentage.
	 * @param percentComplete
	 */
	public void setPercentComplete(double percentComplete);
	public double getPercentComplete();

	/**
	 * Sets completion date of task
	 * @param dateCompleted
	 */
	public void setDateCompleted(Date dateCompleted);
	public Date getDateCompleted();


	/**
	 * Amount given in hours.
	 */
	public void setTotalWork(int hours);
	public int getTotalWork();

	/**
	 * Amount given in hours.
	 */
	public void setActualWork(int hours);
	public int getActualWork();

	/**
	 * Sets billing information for this task.
	 * @param billingInfo
	 */
	public void setBillingInfo(String billingInfo);
	public String getBillingInfo();


	/**
	 * Sets task mileage/gas information.
	 * @param mileageInfo
	 */
	public void setMileageInfo(String mileageInfo);
	public String getMileageInfo();

	/**
	 * Marks the task as complete.
	 * @param complete
	 */
	public void markComplete(boolean complete);

	/**
	 * Shorthand for marking the task private.
	 */
	public void setPrivate(boolean value);

	public void setSensitivity(Sensitivity sensitivity);
	public Sensitivity getSensitivity();

	/**
	 * Sets the time when the user should be reminded of the task.
	 * @param reminderTime
	 */
	public void setReminder(Date reminderTime);

}
