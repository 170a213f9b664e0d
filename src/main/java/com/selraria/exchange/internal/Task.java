/*
 * Keeps a task's data, such as dates, status, percent complete, work minutes, billing, mileage,
 * owner and sensitivity, as keyed properties through the ContentItem get and set methods. Null
 * dates remove their property instead of storing null, negative work minutes are stored as zero,
 * and null billing or mileage text is stored as an empty string. markComplete changes the
 * completed date, status, percent and COMPLETE flag together.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.IAppointment;
import com.selraria.exchange.ITask;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.TaskStatus;
import com.selraria.exchange.protocol.IContentProtocol;

import java.util.Date;

public class Task extends ContentItem implements ITask
{
    public Task(IContentProtocol protocol)
    {
        super(protocol);
    }

    /**
     * Null removes DUE_DATE rather than writing null. The start and completed dates below follow
     * the same rule.
     */
    public void setDueDate(Date when)
    {
        if (when == null)
        {
            remove(DUE_DATE);
        }
        else
        {
            set(DUE_DATE,when);
        }
    }

    public Date getDueDate()
    {
        return get(Date.class,DUE_DATE);
    }

    public void setStartDate(Date when)
    {
        if (when == null)
        {
            remove(START_DATE);
        }
        else
        {
            set(START_DATE,when);
        }
    }

    public Date getStartDate()
    {
        return get(Date.class,START_DATE);
    }

    public void setStatus(TaskStatus status)
    {
        set(STATUS,status);
    }

    public TaskStatus getStatus()
    {
        return get(TaskStatus.class,STATUS);
    }

    public void setPriority(Object priority)
    {
    }

    public Object getPriority()
    {
        return null;
    }

    /**
     * The scale tops out at 1.0 rather than 100, which is the value markComplete writes for a
     * finished task.
     */
    public void setPercentComplete(double percent)
    {
        set(PERCENT_COMPLETE,Double.valueOf(percent));
    }

    /**
     * An unset percentage reads as 0.
     */
    public double getPercentComplete()
    {
        Double db = get(Double.class,PERCENT_COMPLETE);
        if (db != null)
        {
            return db.doubleValue();
        }
        return 0;
    }

    public void setDateCompleted(Date date)
    {
        if (date == null)
        {
            remove(COMPLETED_DATE);
        }
        else
        {
            set(COMPLETED_DATE,date);
        }
    }

    public Date getDateCompleted()
    {
        return get(Date.class,COMPLETED_DATE);
    }

    /**
     * Negative values are clamped, so -30 is stored as 0. ActualWork below does the same.
     */
    public void setTotalWork(int minutes)
    {
        minutes = (minutes < 0) ? 0 : minutes;
        set(TOTAL_WORK,Integer.valueOf(minutes));
    }

    public int getTotalWork()
    {
        return getInt(TOTAL_WORK,0);
    }

    public void setActualWork(int minutes)
    {
        minutes = (minutes < 0) ? 0 : minutes;
        set(ACTUAL_WORK,Integer.valueOf(minutes));
    }

    public int getActualWork()
    {
        return getInt(ACTUAL_WORK,0);
    }

    /**
     * Null is stored as the empty string, so once set, the getter returns "" rather than null.
     * Mileage info behaves the same way.
     */
    public void setBillingInfo(String info)
    {
        info = (info == null) ? "" : info;
        set(BILLING_INFO,info);
    }

    public String getBillingInfo()
    {
        return get(String.class,BILLING_INFO);
    }

    public void setMileageInfo(String info)
    {
        info = (info == null) ? "" : info;
        set(MILEAGE_INFO,info);
    }

    public String getMileageInfo()
    {
        return get(String.class,MILEAGE_INFO);
    }

    /**
     * Completing stamps the current time, sets status COMPLETED and percent 1.0. Uncompleting
     * removes the completed date, sets NOT_STARTED and percent 0 whatever the earlier status, so a
     * task that was half done comes back not started at 0. The COMPLETE flag is written last in
     * both cases.
     */
    public void markComplete(boolean complete)
    {
        if (complete)
        {
            setDateCompleted(new Date());
            setStatus(TaskStatus.COMPLETED);
            setPercentComplete(1.0);
        }
        else
        {
            remove(COMPLETED_DATE);
            setStatus(TaskStatus.NOT_STARTED);
            setPercentComplete(0);
        }
        set(COMPLETE,Boolean.valueOf(complete));
    }

    public void setOwner(String name)
    {
        set(OWNER_NAME,name);
    }

    public String getOwner()
    {
        return getString(OWNER_NAME);
    }

    /**
     * Keeps PRIVATE and SENSITIVITY in step. Passing false forces sensitivity to NONE.
     */
    public void setPrivate(boolean isPrivate)
    {
        if (isPrivate)
        {
            set(PRIVATE,Boolean.TRUE);
            setSensitivity(Sensitivity.PRIVATE);
        }
        else
        {
            set(PRIVATE,Boolean.FALSE);
            setSensitivity(Sensitivity.NONE);
        }
    }

    public void setSensitivity(Sensitivity sensitivity)
    {
        set(SENSITIVITY,sensitivity);
    }

    public Sensitivity getSensitivity()
    {
        return get(Sensitivity.class,SENSITIVITY);
    }

    /**
     * Uses the appointment property keys for reminders. A null date only turns REMINDER_SET off
     * and keeps any earlier due-by date.
     */
    public void setReminder(Date date)
    {
        if (date == null)
        {
            set(IAppointment.REMINDER_SET,Boolean.FALSE);
        }
        else
        {
            set(IAppointment.REMINDER_SET,Boolean.TRUE);
            set(IAppointment.FLAG_DUE_BY,date);
        }
    }

}
