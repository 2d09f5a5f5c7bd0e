/*
 * A RecyclerView adapter that maps each item to a key through evaluateMapKeyForItem and uses that
 * key to choose how its holder is created. Each declared key gets a sequential int view type, and
 * that int picks the creation function in onCreateViewHolder. Items are staged in ItemBuffer and
 * become visible only when commitBufferedItems copies them into activeItems and notifies the
 * RecyclerView. dispose clears every map and list, disposes the holders that are still reachable
 * and fires onDisposed; after that, most methods throw InvalidPostDisposalOperationException.
 */
package com.misarel.mx.android.uiUtil;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.ListWrapper;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IList;
import com.misarel.mx.java.interfaces.IReturnsSelf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class MappedRecyclerViewAdapter<TMapKey, TItemBase, TSelf extends MappedRecyclerViewAdapter<TMapKey, TItemBase, TSelf>> extends RecyclerView.Adapter<GenericRecyclerViewHolder> implements IReturnsSelf<TSelf>, IDisposable {

    // Maps
    private boolean isDisposed;
    /**
     * View type ints are assigned 0, 1, 2 and so on in the order keys are first declared.
     */
    private final HashMap<TMapKey, Integer> viewTypeBindings;
    private final HashMap<Integer, GenericRecyclerViewHolder.CreationFunc> creationFuncBindings;
    /**
     * The weak set lets holders that are no longer referenced elsewhere be collected without the
     * adapter keeping them alive.
     */
    private final Set<GenericRecyclerViewHolder> createdHolders = Collections.newSetFromMap(new WeakHashMap<>());
    // Data
    private final ArrayList<TItemBase> activeItems;
    /**
     * Edits to this buffer have no effect on what is displayed until commitBufferedItems runs.
     */
    private final ListWrapper<TItemBase> itemBuffer;
    public final IList<TItemBase> ItemBuffer;

    // Events //
    private final ActionEvent onDisposed = new ActionEvent().setInstanceNamespace(this.getClass()).setDisplayName("Disposed");

    public MappedRecyclerViewAdapter() {
        this.viewTypeBindings = new HashMap<>();
        this.creationFuncBindings = new HashMap<>();
        this.activeItems = new ArrayList<>();
        this.itemBuffer = new ListWrapper<>();
        this.ItemBuffer = this.itemBuffer;
    }

    // Methods /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final <TItem extends TItemBase> TSelf declareViewHolderCreationFuncFor(TMapKey mapKey, GenericRecyclerViewHolder.CreationFunc<? super TItem> creationFunc) {
        this._assertNotDisposed();
        // A key declared for the first time takes the current map size as its view type. For
        // example, declaring "a" then "b" gives 0 and 1; declaring "a" again keeps 0 and only
        // replaces its creation function.
        if (!this.viewTypeBindings.containsKey(mapKey))
            this.viewTypeBindings.put(mapKey, this.viewTypeBindings.size());
        this.creationFuncBindings.put(this.viewTypeBindings.get(mapKey), creationFunc);
        this.onViewHolderCreationFuncDeclaredFor(mapKey);
        return this.self();
    }

    public final <TItem extends TItemBase, THolder extends GenericRecyclerViewHolder<TItem>>
    TSelf declareViewHolderClassFor(TMapKey mapKey, Class<THolder> holderType) {
        // The lambda ignores the parent ViewGroup and builds the holder from its class alone.
        return this.declareViewHolderCreationFuncFor(mapKey, viewGroup -> ClassOps.newInstanceOf(holderType));
    }

    @Override public final int getItemCount() { this._assertNotDisposed(); return this.activeItems.size(); }

    @Override public final int getItemViewType(int position) {
        this._assertNotDisposed();
        // Every item's key must be declared beforehand; for an undeclared key the map returns null
        // and unboxing it throws NullPointerException.
        return this.viewTypeBindings.get(this.evaluateMapKeyForItem(this.activeItems.get(position)));
    }

    @Override @NonNull public final GenericRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int raw_mapKey) {
        this._assertNotDisposed();
        // raw_mapKey is the view type int returned by getItemViewType, not the key itself.
        final GenericRecyclerViewHolder holder = this.creationFuncBindings.get(raw_mapKey).invoke(parent);
        // Each holder that is still reachable is disposed together with the adapter.
        this.createdHolders.add(holder);
        return holder;
    }

    @Override public final void onBindViewHolder(GenericRecyclerViewHolder holder, int position) {
        this._assertNotDisposed();
        holder.onBind(this.activeItems.get(position));
    }

    public final void commitBufferedItems() {
        this._assertNotDisposed();
        // The committed list is replaced as a whole and a full data-set change is reported. The
        // buffer is not cleared, so committing again shows the same items.
        this.activeItems.clear();
        CollectionOps.addAllTo(this.activeItems, this.itemBuffer);
        this.notifyDataSetChanged();
    }

    public final void replaceCurrentItemsWith(Iterable<? extends TItemBase> items) {
        // Anything already staged in the buffer is discarded before the new items are added and
        // committed.
        this.itemBuffer.clear();
        this.itemBuffer.addAll(items);
        this.commitBufferedItems();
    }

    /**
     * Repeat calls return early. Holders that are still reachable are disposed before onDisposed
     * is invoked and the event itself is disposed.
     */
    @Override public final void dispose() {
        if (this.isDisposed)
            return;
        this.isDisposed = true;
        this.viewTypeBindings.clear();
        this.creationFuncBindings.clear();
        this.activeItems.clear();
        this.itemBuffer.dispose();
        // Iterates over a snapshot, so the weak set is not walked directly while its holders are
        // being disposed.
        for (GenericRecyclerViewHolder holder : new ArrayList<>(this.createdHolders))
            holder.dispose();
        this.createdHolders.clear();
        this.onDisposed.invoke();
        this.onDisposed.dispose();
    }

    protected abstract TMapKey evaluateMapKeyForItem(TItemBase item);

    protected void onViewHolderCreationFuncDeclaredFor(TMapKey mapKey) {}

    /**
     * Keys come back in HashMap order, which need not match the order they were declared in.
     */
    protected final Iterable<TMapKey> getDeclaredMapKeys() { return this.viewTypeBindings.keySet(); }

    private void _assertNotDisposed() {
        if (this.isDisposed)
            throw new InvalidPostDisposalOperationException();
    }
}
