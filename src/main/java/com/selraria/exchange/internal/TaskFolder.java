/*
 * Restricts a folder to task items. The constructor installs a shared filter that matches message
 * classes beginning with the task class. Caller filters are ANDed with that filter, so they can
 * never widen it. add creates a task marked not complete. The getTasks variants fetch items
 * through Folder and drop any that are not ITask instances.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.IContentItem;
import com.selraria.exchange.ITask;
import com.selraria.exchange.ITaskFolder;
import com.selraria.exchange.MessageClass;
import com.selraria.exchange.Property;
import com.selraria.exchange.protocol.IFolderProtocol;
import com.selraria.exchange.search.AndFilter;
import com.selraria.exchange.search.Filter;
import com.selraria.exchange.search.StringFilter;

import java.util.ArrayList;
import java.util.List;

public class TaskFolder extends Folder implements ITaskFolder
{
    private static final ITask[] TEMPLATE = new ITask[0];
    /**
     * Prefix matching lets any message class that starts with the task class string pass. The one
     * instance is shared by every TaskFolder.
     */
    private static final StringFilter TASK_FILTER = new StringFilter(IContentItem.MESSAGE_CLASS,MessageClass.TASK.getMessageClass());
    /**
     * Runs once at class load, so the prefix mode is set before any constructor installs the
     * filter.
     */
    static
    {
        TASK_FILTER.setMatch(StringFilter.Match.PREFIX);
    }

    public TaskFolder(IFolderProtocol protocol)
    {
        super(protocol);
        setFilter(TASK_FILTER);
    }

    @Override
    public ITask add()
    {
        // New tasks get an explicit COMPLETE of false instead of an absent property.
        ITask task = (ITask)add(MessageClass.TASK);
        task.set(ITask.COMPLETE,Boolean.FALSE);
        return task;
    }

    public ITask getTask(String id,Property[] properties) throws ExchangeException
    {
        return (ITask)getItem(id,properties);
    }

    public ITask[] getTasks() throws ExchangeException
    {
        return getTasks(null);
    }

    public ITask[] getTasks(Property[] properties) throws ExchangeException
    {
        return castItems(getItems(properties));
    }

    public ITask[] getTasks(Property[] properties,int offset,int limit) throws ExchangeException
    {
        return castItems(getItems(properties,offset,limit));
    }

    /**
     * Items that are not ITask are skipped, so the result can be shorter than the input. With
     * offset and limit, paging is applied before this filtering.
     */
    private ITask[] castItems(IContentItem[] items)
    {
        List<ITask> tasks = new ArrayList<ITask>();
        for (int i = 0 ; i < items.length ; i++)
        {
            if (ITask.class.isInstance(items[i]))
            {
                tasks.add((ITask)items[i]);
            }
        }
        return tasks.toArray(TEMPLATE);
    }

    public void setTaskFilter(Filter filter)
    {
        // Null restores the base filter. Otherwise the result is AND(TASK_FILTER, filter), which
        // replaces any earlier custom filter rather than stacking on it.
        setFilter(filter == null ? TASK_FILTER : new AndFilter(TASK_FILTER,filter));
    }

}
