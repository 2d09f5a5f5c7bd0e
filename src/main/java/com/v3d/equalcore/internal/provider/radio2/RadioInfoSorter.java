/*
 * Orders a list of radio readings, stores each cell into the PSC count cube table, and trims the
 * list by source or by validity depending on the Android version. It then fills in PSC or PCI from
 * that table. The table becomes available only after the cube database reports its cubes ready,
 * and until then recording and enrichment are skipped without error. sortAndFilter works on a
 * copy, so the caller's list is never reordered or shortened.
 */
package com.v3d.equalcore.internal.provider.radio2;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.android.library.radio.radio.model.Generation;
import com.v3d.android.library.radio.radio.model.NetworkType;
import com.v3d.android.library.radio.radio.model.RadioInformation;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage.CellSample;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage.PscCountTable;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RadioInfoSorter {

    /**
     * Compare radio informations.
     */
    final static Comparator<RadioInformation> comparator = (info1, info2) -> compareRadio(info1, info2);
    @NonNull
    private final SdkCubeDatabase serviceRegistry;
    /**
     * Null until onCubesReady runs and getTable succeeds. If getTable throws, the exception is
     * printed and the field stays null.
     */
    @Nullable
    private PscCountTable cellIdMapper;

    public RadioInfoSorter(@NonNull SdkCubeDatabase serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
        serviceRegistry.addListener(new CubeProvider.CubeListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase db) {
            }

            @Override
            public void onCubesReady() {
                try {
                    cellIdMapper = serviceRegistry.getTable(PscCountTable.class);
                } catch (NotInitializedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces each entry that has cell information, by index, with a new RadioInformation built
     * from the old one's fields and the enriched cell. Null entries and entries without a cell are
     * left as they are.
     */
    @NonNull
    private void enrichCells(@NonNull List<RadioInformation> radioList) {
        if (cellIdMapper == null) {
            return;
        }

        for (int i = 0; i < radioList.size(); i++) {
            RadioInformation radio = radioList.get(i);
            if (radio == null) {
                continue;
            }

            CellInformation cellInfo = radio.getCellInformation();
            if (cellInfo != null) {
                CellInformation enrichCellInfo = withCellId(cellInfo, cellIdMapper);
                radioList.set(i, new RadioInformation(radio, radio.getNetworkType(), radio.getSimInformation(), enrichCellInfo, radio.getNetworkStatus(), radio.getDataStatus(), radio.getNrState()));
            }
        }
    }

    /**
     * Runs before filtering, so cells that the filters later remove are still stored.
     */
    private void recordCells(@NonNull List<RadioInformation> radioList) {
        // Push in database
        CubeTable cubeTable = cellIdMapper;

        if (cubeTable != null) {
            for (RadioInformation radio : radioList) {
                if (radio == null) {
                    continue;
                }

                CellInformation cellInfo = radio.getCellInformation();
                if (cellInfo != null) {
                    cubeTable.store(new CellSample(cellInfo), "DATE");
                }
            }
        }
    }

    /**
     * Filter the radio list by source.
     * It ignore second source if a cell with another source has already been add.
     *
     * @param radioList The radioList
     */
    @VisibleForTesting
    void filterBySource(@NonNull List<RadioInformation> radioList) {
        // The first valid cell fixes the accepted source, and any later cell that is invalid or
        // has another source is removed. Invalid cells seen before that are removed too, while
        // null entries and entries without a cell stay. For example, cells [A valid, B valid, A
        // invalid, A valid] leave the first and the last.
        CellInformation.Source acceptedSource = null;
        Iterator<RadioInformation> iterator = radioList.iterator();
        while (iterator.hasNext()) {
            RadioInformation radio = iterator.next();
            if (radio == null) {
                continue;
            }
            CellInformation cellInfo = radio.getCellInformation();
            if (cellInfo == null) {
                continue;
            }

            final CellInformation.Source source = cellInfo.getSource();
            if (!cellInfo.isValid() || (acceptedSource != null && !source.equals(acceptedSource))) {
                iterator.remove();
            } else if (acceptedSource == null) {
                acceptedSource = source;
            }
        }
    }

    /**
     * Keep only the first valid cell of the radio list.
     * Any other cell, valid or not, is removed.
     *
     * @param radioList The radioList
     */
    @VisibleForTesting
    void filterValid(@NonNull List<RadioInformation> radioList) {
        // Keeps only the first valid cell, and every other cell is removed. Null entries and
        // entries without cell information are kept.
        boolean acceptedValid = false;
        Iterator<RadioInformation> iterator = radioList.iterator();
        while (iterator.hasNext()) {
            RadioInformation radio = iterator.next();
            if (radio == null) {
                continue;
            }
            CellInformation cellInfo = radio.getCellInformation();
            if (cellInfo == null) {
                continue;
            }


            if (acceptedValid || !cellInfo.isValid()) {
                iterator.remove();
            } else if (!acceptedValid && cellInfo.isValid()) {
                acceptedValid = true;
            }
        }
    }

    /**
     * Enrich the cell with PSC, or with PCI when only a TAC is known.
     *
     * @param cellInformation           the cellInformation
     * @param mapper the PscTable used for enrichment
     */
    @NonNull
    private CellInformation withCellId(@NonNull CellInformation cellInformation, @NonNull PscCountTable mapper) {
        // Needs a cid. With a LAC, the lookup result is stored as PSC. Without a LAC, the TAC is
        // used as the key and the result is stored as PCI. For example, cid 10, no LAC and TAC 20
        // queries (10, 20) and sets PCI. When nothing is found, the original object is returned.
        CellInformation newCellInfo = cellInformation;

        Integer cid = newCellInfo.getCid();
        Integer lac = newCellInfo.getLac();

        if (cid != null) {
            if (lac != null) {
                Integer psc = mapper.queryPsc(cid,lac, 1000);
                if (psc != null) {
                    newCellInfo = new CellInformation.Builder(newCellInfo).setPsc(psc).build();
                }
            } else {
                lac = newCellInfo.getTac();

                if (lac != null) {
                    Integer pci = mapper.queryPsc(cid,lac, 1000);
                    if (pci != null) {
                        newCellInfo = new CellInformation.Builder(newCellInfo).setPci(pci).build();
                    }
                }
            }
        }

        return newCellInfo;
    }

    /**
     * Sort the list of radio information.
     *
     * @param radioList The radio list
     * @return the sorted list
     */
    @NonNull
    public List<RadioInformation> sortAndFilter(@NonNull List<RadioInformation> radioList) {
        // Order matters: both filters keep the earliest matching cell, so sorting first decides
        // which cell survives.
        final List<RadioInformation> sortedList = new ArrayList<>(radioList);

        //Sort
        Collections.sort(sortedList, comparator);

        //Record
        recordCells(sortedList);

        //Filter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, cells of the first accepted source are kept, and on older
            // versions only one valid cell is kept.
            filterBySource(sortedList);
        } else {
            filterValid(sortedList);
        }

        //Enrich
        enrichCells(sortedList);

        return sortedList;
    }

    /**
     * Orders by the natural order of cell source, reversed when both cells are 2G. A null
     * RadioInformation compares equal to anything.
     */
    private static int compareRadio(RadioInformation rInfo1, RadioInformation rInfo2) {

        if (null == rInfo1 || null == rInfo2) {
            return 0;
        }

        CellInformation cell1 = rInfo1.getCellInformation();
        CellInformation cell2 = rInfo2.getCellInformation();

        if (null == cell1 || null == cell2) {
            // Entries without a cell sort after entries with one: if cell1 is null and cell2 is
            // not, the result is 1.
            return cell1 == null ? (cell2 == null ? 0 : 1) : -1;
        }

        NetworkType networkType1 = cell1.getNetworkType();
        NetworkType networkType2 = cell2.getNetworkType();

        if (null != networkType1 && null != networkType2) {
            Generation radioType1 = networkType1.getGeneration();

            // Applies only when both network types are known and both generations are 2G.
            // Otherwise the ascending order below is used.
            if (radioType1 == Generation.GENERATION_2G && radioType1.equals(networkType2.getGeneration())) {
                return cell2.getSource().compareTo(cell1.getSource());
            }
        }

        return cell1.getSource().compareTo(cell2.getSource());
    }
}
