/*
 * Runs processes one at a time in priority order. Each enqueued process gets an Entry that listens
 * to its state and priority; when the process ends, its entry is destroyed and removed, and the
 * new head is started if it has not begun. Only the head is ever started, either on enqueue into
 * an empty queue or after an entry is destroyed.
 */
package com.misarel.mx.java.processManagement;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ProcessState;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.interfaces.IAssignableAsInt;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

import java.util.LinkedList;

public final class ProcessQueue<TPriority extends IAssignableAsInt>
{
    private final LinkedList<Entry<TPriority>> entries;

    public ProcessQueue()
    {
        this.entries=new LinkedList<>();
    }

    public void enqueue(final IProcess<TPriority> process)
    {
        // Only unstarted processes are accepted; any other state throws.
        if(process.getStateProperty().get()!=ProcessState.NOT_STARTED) {throw new ArgumentStateException("arg.getStateProperty().get() != ProcessState.NOT_STARTED");}
        // A process already queued, compared by reference, is ignored.
        if(this.contains(process)) {return;}

        final Entry<TPriority> newEntry=new Entry<>(process);

        newEntry.setOnStateChangedCallback(new Action()
        {
            @Override
            public void invoke()
            {
                switch(newEntry.getSubjectState())
                {
                    case IN_PROGRESS: break;
                    case ENDED: newEntry.destroySafe(); break;
                    // Any other state is only logged; the entry stays queued.
                    default: Logger.DIRECT.w(ProcessQueue.class,Thread.currentThread().getStackTrace()[0].toString());break;
                }
            }
        });

        newEntry.setOnPriorityChangedCallback(new Action() {
            @Override
            public void invoke() {
                // Started or ended entries keep their place; only waiting ones are re-sorted.
                if(newEntry.getSubjectState() != ProcessState.NOT_STARTED) return;

                ProcessQueue.this.entries.remove(newEntry);
                ProcessQueue.this.insertIntoEntries(newEntry);
            }
        });

        newEntry.getOnDestroyedEvent().addCallback(new Action()
        {
            @Override
            public void invoke()
            {
                ProcessQueue.this.entries.remove(newEntry);
                // Starts the next entry only if it is waiting; a head already in progress is left
                // alone.
                if(!ProcessQueue.this.entries.isEmpty() && ProcessQueue.this.entries.getFirst().getSubjectState()==ProcessState.NOT_STARTED) {ProcessQueue.this.entries.getFirst().getSubject().execute();}
            }
        });

        this.insertIntoEntries(newEntry);

        // The process starts at once only if the queue was empty before; otherwise it waits for an
        // earlier entry to be destroyed, even if it was inserted at the head.
        if(this.entries.size()==1) {process.execute();}
    }

    private boolean contains(IProcess<TPriority> arg)
    {
        for(Entry<TPriority> i:this.entries)
        {
            if(i.getSubject()==arg) {return true;}
        }

        return false;
    }

    /**
     * Orders by descending asInt, with null priorities at the tail. A new entry goes before the
     * first entry whose priority is null or not above its own, so it precedes earlier equals: with
     * [5,3], inserting 3 gives [5,3new,3] and inserting 4 gives [5,4,3].
     */
    private void insertIntoEntries(Entry<TPriority> entry)
    {
        TPriority subjectPriority=entry.getSubjectPriority();
        if(subjectPriority==null){this.entries.addLast(entry);return;}

        for(int i=0;i<this.entries.size();i++)
        {
            IAssignableAsInt comparisonPriority=this.entries.get(i).getSubjectPriority();
            if(comparisonPriority==null || comparisonPriority.asInt()<=subjectPriority.asInt()){this.entries.add(i,entry);return;}
        }

        this.entries.addLast(entry);
    }

    private static final class Entry<TPriority extends IAssignableAsInt> extends OwnableScopeObject
    {
        private IProcess<TPriority> subject;
        private Action onStateChanged;
        private Action onPriorityChanged;

        public Entry(IProcess<TPriority> subject)
        {
            this.subject=subject;

            // The handlers are read when the event fires, so the queue must set them before the
            // subject's state or priority next changes.
            subject.getStateProperty().getOnChangedEvent().addScopedCallback(this, new Action1<ProcessState>() {
                @Override
                public void invoke(ProcessState arg)
                {
                    Entry.this.onStateChanged.invoke();
                }
            });

            subject.getPriorityProperty().getOnChangedEvent().addScopedCallback(this, new Action1<TPriority>() {
                @Override
                public void invoke(TPriority arg)
                {
                    Entry.this.onPriorityChanged.invoke();
                }
            });
        }

        public IProcess<TPriority> getSubject() {return this.subject;}
        public ProcessState getSubjectState() {return this.getSubject().getStateProperty().get();}
        public TPriority getSubjectPriority() {return this.getSubject().getPriorityProperty().get();}

        public void setOnStateChangedCallback(Action callback) {this.onStateChanged=callback;}
        public void setOnPriorityChangedCallback(Action callback) {this.onPriorityChanged=callback;}

        @Override
        protected void onDestroyStarting()
        {
            // After this, getSubject and the state and priority getters can no longer reach the
            // process.
            this.subject=null;
            this.onStateChanged=null;
            this.onPriorityChanged=null;
        }
    }
}
