/*
 * Answers result-list and result-count requests for stored KPI results by building ORMLite queries
 * over the tables reached through the KPI database helper. getResultList and getCount wrap the
 * private query methods in a Callable and pass it to the inherited executeWithDefault, with an
 * empty list or 0 as the fallback, then turn a null outcome into that same default. Lists are
 * filtered in SQL: service mode, optional date range, TBM service name, ordering and paging on the
 * main table, plus inner joins to the GPS and SIM part tables for a bounding box and a SIM slot.
 * Counts load the matching rows and apply the bounding box in Java before counting.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.EQPinPoint;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.internal.database2.KpiDatabaseHelper;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.service.connector.DatabaseCallExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class ResultDatabaseEndpoint extends DatabaseCallExecutor {

    /**
     * Database.
     */
    @NonNull
    private final KpiDatabaseHelper database;

    /**
     * Every DAO used by the queries below comes from the helper stored here.
     */
    public ResultDatabaseEndpoint(@NonNull Context context, @NonNull SessionFactory sessionFactory,
                                  @NonNull ClientRegistry clientRegistry, @NonNull KpiDatabaseHelper database) {
        super(context, sessionFactory, clientRegistry);
        this.database = database;
    }

    @NonNull
    private List<EQCommonData> queryResults(@NonNull EQServiceMode mode, @NonNull EQService service, @Nullable Date pFrom, @Nullable Date pTo, boolean desc, @Nullable EQPinPoint pointTopLeft, @Nullable EQPinPoint pointBottomRight, @Nullable Integer simSlot, int startIndex, int count) throws SQLException {
        // The service is chosen by its enum's string form: any service whose name contains TBM is
        // read from the EQTbmKpi table, and every other service from the table its
        // EQServiceFactory entry maps to.
        if (String.valueOf(service).contains("TBM")){
            return queryTbmResults(mode, service, pFrom, pTo, desc, pointTopLeft, pointBottomRight, startIndex, count, simSlot);
        }

        return queryServiceResults(mode, service, pFrom, pTo, desc, pointTopLeft, pointBottomRight, simSlot, startIndex, count);
    }

    @NonNull
    private List<EQCommonData> queryServiceResults(@NonNull EQServiceMode mode, @NonNull EQService service, @Nullable Date pFrom,
                                                   @Nullable Date pTo, boolean desc, @Nullable EQPinPoint pointTopLeft,
                                                   @Nullable EQPinPoint pointBottomRight, @Nullable Integer simSlot, int startIndex,
                                                   int count) throws SQLException {

        // fromService maps the public service to its internal entry, and that entry's service
        // object class picks the cached DAO, and so the table, to query.
        EQServiceFactory factory = com.v3d.equalcore.internal.enums.EQServiceFactory.fromService(service);
        Class serviceObject = factory.getServiceObject();
        EQLog.i("ACME-RESULT-DB", serviceObject+"");
        Dao<EQKpiInterface, Integer> dao = database.getCachedDao(serviceObject);
        return queryWithDao(mode, service, pFrom, pTo, desc, pointTopLeft, pointBottomRight, startIndex, count, simSlot, dao);
    }

    @NonNull
    public List<EQCommonData> getResultList(final @NonNull EQServiceMode mode, final @NonNull EQService service, final @Nullable Date pFrom, final @Nullable Date pTo, final boolean desc, final @Nullable EQPinPoint pointTopLeft, final @Nullable EQPinPoint pointBottomRight, final @Nullable Integer simSlot, final int startIndex, final int count) {

        // Used as the fallback for executeWithDefault, and a null result is also replaced by a new
        // empty list, so this method never returns null.
        final List<EQCommonData> defaultValue = new ArrayList<>();

        Callable<List<EQCommonData>> procedure = new Callable<List<EQCommonData>>() {
            @Override
            public List<EQCommonData> call() throws Exception {
                return queryResults(mode, service, pFrom, pTo, desc, pointTopLeft, pointBottomRight, simSlot, startIndex, count);
            }
        };

        // The manager and operation keys go to the inherited executor together with the fallback
        // and the query callable.
        List<EQCommonData> result = executeWithDefault("RESULT_MANAGER", "LIST", defaultValue, procedure);

        if (result == null) {
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * Runs inside getCount's Callable; all filtering is done in getCountData.
     */
    private int countResults(@NonNull EQServiceMode mode, @NonNull EQService service, @Nullable Date pFrom, @Nullable Date pTo, @Nullable EQPinPoint pointTopLeft, @Nullable EQPinPoint pointBottomRight, @Nullable Integer simSlot) throws SQLException {
        return getCountData(mode, service, pFrom, pTo, pointTopLeft, pointBottomRight, simSlot);
    }

    /**
     * Unlike the list path, this applies no paging or ordering, and it checks the bounding box in
     * Java on each loaded row instead of joining the GPS table. Every row that matches the mode,
     * dates, TBM name and SIM slot is read before the count is taken.
     */
    private int getCountData(@NonNull EQServiceMode mode, @NonNull EQService service, @Nullable Date pFrom,  @Nullable Date pTo, @Nullable EQPinPoint pointTopLeft, @Nullable EQPinPoint pointBottomRight, @Nullable Integer simSlot) throws SQLException {
        EQLog.i("ACME-RESULT-DB", "getCountData()");
        EQServiceFactory factory = com.v3d.equalcore.internal.enums.EQServiceFactory.fromService(service);
        Class serviceObject = factory.getServiceObject();
        EQLog.i("ACME-RESULT-DB", serviceObject+"");
        // result holds the rows kept after the bounding-box check, and results holds every row the
        // SQL query returned. When no box is given, result is simply replaced by results.
        List<EQKpiInterface> result = new ArrayList<EQKpiInterface>();
        List<EQKpiInterface> results = new ArrayList<EQKpiInterface>();
        Dao<EQKpiInterface, Integer> dao = database.getCachedDao(serviceObject);
        // If no DAO exists for the service class, results stays empty and the count is 0.
        if (dao != null) {
            QueryBuilder<EQKpiInterface, Integer> queryBuilder = dao.queryBuilder();
            // A non-null SIM slot adds an inner join to the SIM part table, so only rows with that
            // slot number are counted.
            QueryBuilder<EQKpiInterface, Integer> simSlotBuilder = buildSimSlotQuery(simSlot);
            if (simSlotBuilder != null) {
                queryBuilder.join(simSlotBuilder);
            }
            Where<EQKpiInterface, Integer> where;
            // The date filter needs both ends. If only one date is given, the range is dropped and
            // only the mode is matched. Both bounds are inclusive and compare the session id
            // column with each date's epoch milliseconds.
            if(pFrom != null && pTo != null) {
                EQLog.i("ACME-RESULT-DB", "start date:"+ pFrom.getTime());
                EQLog.i("ACME-RESULT-DB", "end date:" + pTo.getTime());

                where = queryBuilder.where().eq("kpibase_service_mode", mode).
                        and().ge("kpibase_session_id",pFrom.getTime()).and().le("kpibase_session_id", pTo.getTime());
            } else {
                where = queryBuilder.where().eq("kpibase_service_mode", mode);
            }
            // For TBM services, rows are further limited to the exact service name.
            if (String.valueOf(service).contains("TBM")){
                where.and().eq("kpibase_service_name", String.valueOf(service));
            }
            results.addAll(where.query());
        }

        // The box needs both corners. If either corner is null, every row from the query is
        // counted.
        if(pointTopLeft != null && pointBottomRight != null) {
            EQLog.i("ACME-RESULT-DB", "start pin:lat:"+pointTopLeft.getLatitude()+",long:"+pointTopLeft.getLongitude());
            EQLog.i("ACME-RESULT-DB", "end pin:lat:"+pointBottomRight.getLatitude()+",long:"+pointBottomRight.getLongitude());

            for (EQKpiInterface kpi : results) {
                // The cast assumes every row is an EQKpiBase. Any other row type would throw
                // ClassCastException and fail the count.
                EQKpiBase kpiBase = (EQKpiBase) kpi;
                double topLeftLatitude = pointTopLeft.getLatitude();
                double topLeftLongitude = pointTopLeft.getLongitude();
                double bottomRightLatitude = pointBottomRight.getLatitude();
                double bottomRightLongitude = pointBottomRight.getLongitude();

                // A row without GPS data is tested as if it sat at latitude 0.0 and longitude 0.0,
                // so it counts only when the box contains that point.
                double currentLatitude = 0.0;
                double currentLongitude = 0.0;
                EQGpsKpiPart gpsInfos = kpiBase.getGpsInfos();
                if (gpsInfos != null) {
                    currentLatitude = gpsInfos.getLatitude();
                }
                if (gpsInfos != null) {
                    currentLongitude = gpsInfos.getLongitude();
                }
                // The four branches accept the two corners in either diagonal order, so the named
                // corners need not really be top-left and bottom-right. Example: topLeft (48.9,
                // 2.2) and bottomRight (48.8, 2.4) take this first branch, and a row at (48.85,
                // 2.3) is kept because 48.8 < 48.85 < 48.9 and 2.2 < 2.3 < 2.4. The comparisons
                // are strict, so rows on an edge are left out. If the corners share a latitude or
                // a longitude, no branch matches and nothing is counted.
                if (topLeftLatitude > bottomRightLatitude && topLeftLongitude < bottomRightLongitude) {
                    EQLog.i("ACME-RESULT-DB", "(TL;BR)");
                    if(currentLatitude < topLeftLatitude && currentLatitude > bottomRightLatitude && currentLongitude > topLeftLongitude && currentLongitude < bottomRightLongitude) {
                        EQLog.i("ACME-RESULT-DB", "in(TL;BR)");
                        result.add(kpi);
                    }
                } else if (topLeftLatitude > bottomRightLatitude && topLeftLongitude > bottomRightLongitude) {
                    EQLog.i("ACME-RESULT-DB", "(TR;BL)");
                    if(currentLatitude < topLeftLatitude && currentLatitude > bottomRightLatitude && currentLongitude < topLeftLongitude && currentLongitude > bottomRightLongitude) {
                        EQLog.i("ACME-RESULT-DB", "in(TR;BL)");
                        result.add(kpi);
                    }
                } else if (topLeftLatitude < bottomRightLatitude && topLeftLongitude > bottomRightLongitude) {
                    EQLog.i("ACME-RESULT-DB", "(BR;TL)");
                    if(currentLatitude > topLeftLatitude && currentLatitude < bottomRightLatitude && currentLongitude < topLeftLongitude && currentLongitude > bottomRightLongitude) {
                        EQLog.i("ACME-RESULT-DB", "in(BR;TL)");
                        result.add(kpi);
                    }
                } else if (topLeftLatitude < bottomRightLatitude && topLeftLongitude < bottomRightLongitude) {
                    EQLog.i("ACME-RESULT-DB", "(BL;TR)");
                    if(currentLatitude > topLeftLatitude && currentLatitude < bottomRightLatitude && currentLongitude > topLeftLongitude && currentLongitude < bottomRightLongitude) {
                        EQLog.i("ACME-RESULT-DB", "in(BL;TR)");
                        result.add(kpi);
                    }
                }
            }
        } else {
            result = results;
        }

        EQLog.v("ACME-RESULT-DB", "count:"+result.size());
        return result.size();
    }

    /**
     * Runs the count through the inherited executor with 0 as the fallback. A null result also
     * becomes 0, so unboxing on return cannot throw.
     */
    public int getCount(@NonNull final EQServiceMode mode, @NonNull final EQService service, @Nullable final Date pFrom, @Nullable final Date pTo, @Nullable final EQPinPoint pointTopLeft, @Nullable final EQPinPoint pointBottomRight, @Nullable final Integer simSlot) {
        Callable<Integer> procedure = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return countResults(mode, service, pFrom, pTo, pointTopLeft, pointBottomRight, simSlot);
            }
        };

        Integer result = executeWithDefault("RESULT_MANAGER", "COUNT", 0, procedure);

        if (result == null) {
            return 0;
        }

        return result;
    }

    /**
     * Builds the main-table query for the list path. It handles four argument combinations: count
     * and startIndex both -1 (no paging) or both set, crossed with both dates null (no range) or
     * both set. Every handled case orders by session id and matches the service mode.
     */
    private QueryBuilder<EQKpiInterface, Integer> buildQuery(@NonNull EQServiceMode mode, @NonNull EQService service, @Nullable Date pFrom, @Nullable Date pTo, boolean desc, int startIndex, int count, Dao<EQKpiInterface, Integer> dao) throws SQLException {
        QueryBuilder<EQKpiInterface, Integer> builder = dao.queryBuilder();
        if(count == -1 && startIndex == -1 && pFrom == null && pTo == null) {
            Where<EQKpiInterface, Integer> where = builder.orderBy("kpibase_session_id", desc).where().eq("kpibase_service_mode", mode);
            if (String.valueOf(service).contains("TBM")){
                where.and().eq("kpibase_service_name", String.valueOf(service));
            }
        } else if(count == -1 && startIndex == -1 && pFrom != null && pTo != null) {
            EQLog.i("ACME-RESULT-DB", "start date:"+ pFrom.getTime());
            EQLog.i("ACME-RESULT-DB", "end date:" + pTo.getTime());

            // The same inclusive session-id range as in getCountData, compared with each date's
            // epoch milliseconds.
            Where<EQKpiInterface, Integer> where = builder.orderBy("kpibase_session_id", desc).where().eq("kpibase_service_mode", mode).
                    and().ge("kpibase_session_id",pFrom.getTime()).and().le("kpibase_session_id", pTo.getTime());
            if (String.valueOf(service).contains("TBM")){
                where.and().eq("kpibase_service_name", String.valueOf(service));
            }
        } else if(count != -1 && startIndex != -1 && pFrom == null && pTo == null) {
            EQLog.i("ACME-RESULT-DB", "count:"+count);
            EQLog.i("ACME-RESULT-DB", "index Start:"+startIndex);

            // offset skips startIndex rows of the ordered result and limit caps what remains at
            // count. For example, startIndex 20 with count 10 returns the 21st through 30th rows.
            Where<EQKpiInterface, Integer> where = builder.offset((long) startIndex).limit((long) count).orderBy("kpibase_session_id", desc).where().eq("kpibase_service_mode", mode);
            if (String.valueOf(service).contains("TBM")){
                where.and().eq("kpibase_service_name", String.valueOf(service));
            }
        } else if(count != -1 && startIndex != -1 && pFrom != null && pTo != null) {
            EQLog.i("ACME-RESULT-DB", "count:"+count);
            EQLog.i("ACME-RESULT-DB", "index Start:"+startIndex);

            Where<EQKpiInterface, Integer> where = builder.offset((long) startIndex).limit((long) count).orderBy("kpibase_session_id", desc).where().eq("kpibase_service_mode", mode).
                    and().ge("kpibase_session_id",pFrom.getTime()).and().le("kpibase_session_id", pTo.getTime());
            if (String.valueOf(service).contains("TBM")){
                where.and().eq("kpibase_service_name", String.valueOf(service));
            }
        }
        return builder;
    }

    /**
     * Returns a query on the SIM part table that matches the slot number, ready to be joined onto
     * a KPI query. It returns null when no slot is requested or the SIM part DAO is missing, and
     * callers then skip the join.
     */
    private QueryBuilder<EQKpiInterface, Integer> buildSimSlotQuery(@Nullable Integer simSlot) throws SQLException {
        if (simSlot != null) {
            Dao<EQKpiInterface, Integer> dao = database.getCachedDao(EQSimKpiPart.class);
            if (dao != null) {
                QueryBuilder<EQKpiInterface, Integer> builder = dao.queryBuilder();
                builder.where().eq("sim_slot_number", simSlot);
                return builder;
            }
        }

        return null;
    }

    /**
     * SQL form of the in-memory box check in getCountData: the same four corner orders and strict
     * bounds, applied to the GPS part table's latitude and longitude columns. It returns null when
     * either corner is null or the GPS DAO is missing, so no join is made.
     */
    private QueryBuilder<EQKpiInterface, Integer> buildPinPointQuery(@Nullable EQPinPoint pointTopLeft, @Nullable EQPinPoint pointBottomRight) throws SQLException {
        if (pointTopLeft != null && pointBottomRight != null) {
            EQLog.i("ACME-RESULT-DB", "start pin:lat:" + pointTopLeft.getLatitude() + ",long:" + pointTopLeft.getLongitude());
            EQLog.i("ACME-RESULT-DB", "end pin:lat:" + pointBottomRight.getLatitude() + ",long:" + pointBottomRight.getLongitude());

            Dao<EQKpiInterface, Integer> dao = database.getCachedDao(EQGpsKpiPart.class);

            if (dao != null) {
                QueryBuilder<EQKpiInterface, Integer> builder = dao.queryBuilder();
                double topLeftLatitude = pointTopLeft.getLatitude();
                double topLeftLongitude = pointTopLeft.getLongitude();
                double bottomRightLatitude = pointBottomRight.getLatitude();
                double bottomRightLongitude = pointBottomRight.getLongitude();

                // The four conditions exclude each other, so where() is set at most once.
                if (topLeftLatitude > bottomRightLatitude && topLeftLongitude < bottomRightLongitude) {
                    builder.where().lt("gps_latitude",topLeftLatitude).and().gt("gps_latitude",bottomRightLatitude).and().gt("gps_longitude",topLeftLongitude).and().lt("gps_longitude",bottomRightLongitude);
                }

                if (topLeftLatitude > bottomRightLatitude && topLeftLongitude > bottomRightLongitude) {
                    builder.where().lt("gps_latitude",topLeftLatitude).and().gt("gps_latitude",bottomRightLatitude).and().lt("gps_longitude",topLeftLongitude).and().gt("gps_longitude",bottomRightLongitude);
                }

                if(topLeftLatitude < bottomRightLatitude && topLeftLongitude > bottomRightLongitude) {
                    builder.where().gt("gps_latitude",topLeftLatitude).and().lt("gps_latitude",bottomRightLatitude).and().lt("gps_longitude",topLeftLongitude).and().gt("gps_longitude",bottomRightLongitude);
                }

                if (topLeftLatitude < bottomRightLatitude && topLeftLongitude < bottomRightLongitude) {
                    builder.where().gt("gps_latitude",topLeftLatitude).and().lt("gps_latitude",bottomRightLatitude).and().gt("gps_longitude",topLeftLongitude).and().lt("gps_longitude",bottomRightLongitude);
                }

                return builder;
            }
        }

        return null;
    }

    @NonNull
    private List<EQCommonData> queryTbmResults(@NonNull EQServiceMode mode, @NonNull EQService service, @Nullable Date pFrom,
                                                   @Nullable Date pTo, boolean desc, @Nullable EQPinPoint pointTopLeft,
                                                   @Nullable EQPinPoint pointBottomRight, int startIndex, int count,
                                                   @Nullable Integer simSlot) throws SQLException {

        // Every TBM service reads this one table, and the service-name condition in buildQuery
        // tells them apart.
        Dao<EQKpiInterface, Integer> dao = database.getCachedDao(EQTbmKpi.class);
         return queryWithDao(mode, service, pFrom,pTo,desc,pointTopLeft,pointBottomRight, startIndex, count,simSlot,dao);
    }

    @NonNull
    private List<EQCommonData> queryWithDao(@NonNull EQServiceMode mode, @NonNull EQService service,
                                @Nullable Date pFrom, @Nullable Date pTo, boolean desc, @Nullable EQPinPoint pointTopLeft,
                                @Nullable EQPinPoint pointBottomRight, int startIndex, int count, @Nullable Integer simSlot,
                                Dao<EQKpiInterface, Integer> dao) throws SQLException {
        // The main query carries the mode, dates, TBM name, ordering and paging. The GPS and SIM
        // part queries are joined onto it only when their builders are non-null, and all joins are
        // added before query() runs.
        QueryBuilder<EQKpiInterface, Integer> builder = buildQuery(mode, service, pFrom, pTo, desc, startIndex, count, dao);
        QueryBuilder<EQKpiInterface, Integer> pointPinBuilder = buildPinPointQuery(pointTopLeft, pointBottomRight);
        if (pointPinBuilder != null) {
            builder.join(pointPinBuilder);
        }

        QueryBuilder<EQKpiInterface, Integer> simSlotBuilder = buildSimSlotQuery(simSlot);
        if (simSlotBuilder != null) {
            builder.join(simSlotBuilder);
        }
        List<EQKpiInterface> result = builder.query();
        if (result == null) {
            return new ArrayList<>();
        }

        // The rows are not converted. The list is cast through List<?> to the result type, which
        // compiles as an unchecked cast and depends on the stored KPI objects being usable as
        // EQCommonData.
        return (List<EQCommonData>) (List<?>) result;
    }
}
