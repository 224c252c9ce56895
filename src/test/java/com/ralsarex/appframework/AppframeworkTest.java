/*
 * Integration tests of the cache, column-map datasets, local bean calls, queued batch tasks and
 * step flows. A one-thread, RAM-store Quartz scheduler runs the batch jobs. Its global listener
 * pushes each finished job's result and exception onto a shared queue, and runBatchTask waits on
 * that queue. Each test gets a fresh BaseContext, BaseData and BaseEntity, and tearDown cleans up
 * the BaseData connections afterwards.
 */
package com.ralsarex.appframework;

import static org.junit.Assert.*;

import com.ralsarex.appframework.cache.EHCacheElement;
import com.ralsarex.appframework.cache.EHCacheManager;
import com.ralsarex.appframework.cache.ICache;
import com.ralsarex.appframework.data.DataFmlMap;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.appframework.flow.BaseFlow;
import com.ralsarex.appframework.mwji.LocalInvoke;
import com.ralsarex.appframework.timer.Task;
import com.ralsarex.appframework.timer.Util;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.dbframework.jdbc.ConnectionManager;
import com.ralsarex.dbframework.jdbc.DaoManager;
import com.ralsarex.dbframework.util.Parameter;
import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.BaseData;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A1..A5 with the shipped schema and settings; Quartz (one thread, RAM store) plays the batch host.
 */
public class AppframeworkTest
{
    private static final String FLOW = "flow/test_flow.xml";
    private static Scheduler host;
    /**
     * Shared by the scheduler thread and the test thread. Each entry is {result, exception} for
     * one finished job, and runBatchTask takes one entry per job it schedules.
     */
    private static final BlockingQueue executed = new LinkedBlockingQueue();
    private BaseContext ctx;
    private BaseData bd;
    private BaseEntity dao;

    /** Steps of test_flow.xml and the LocalInvoke bean. */
    public static class Steps
    {
        /** Traces the staff and how many of the flow's step rows another connection sees. */
        public void trace(BaseData bd, IData param) throws Exception
        {
            // A second sdcen1 connection sees only committed rows. A count that rises 1, 2, 3
            // therefore shows that each step row was committed before its step ran.
            Connection other = ConnectionManager.getInstance().getConnection("sdcen1");
            int steps = new DaoManager(other).getCount("select * from TF_F_FLOW_STEP where FLOW_ID = ?", new Parameter(new Object[] { param.get("FLOW_ID") }));
            other.close();
            // Appends the staff id and then the count. For example, TESTER with 2 rows gives
            // "TESTER2;", so three steps build "TESTER1;TESTER2;TESTER3;".
            param.put("TRACE", param.getString("TRACE", "") + bd.getContext().getStaffId() + steps + ";");
        }

        /** Traces, and writes a CODE_CODE row named by the flow through bd. */
        public void write(BaseData bd, IData param) throws Exception
        {
            trace(bd, param);
            IData row = new DataMap();
            // The SQL_REF is "FLOW" followed by the flow id. The delayed-flow test queries that
            // value to check the step wrote exactly one row.
            row.put("SQL_REF", "FLOW" + param.get("FLOW_ID"));
            new BaseEntity(bd).insert("CODE_CODE", row);
        }

        public String hello(BaseData bd, IData param)
        {
            return "hi " + param.get("NAME");
        }

        public void finish(BaseData bd, IData param)
        {
            // LocalInvoke has set X_RESULTCODE by the time the finish bean runs: a3 sees "0" after
            // a success and "1" after a failure copied into FINISHED.
            param.put("FINISHED", param.get("X_RESULTCODE"));
        }

        public void fail(BaseData bd, IData param)
        {
            throw new IllegalStateException("step failed");
        }
    }

    public static class EchoTask extends Task
    {
        public IData execute(IData data) throws Exception
        {
            // a4 queues A=1 in PARAMS and passes B=2 through the trigger, and expects "1/2". Both
            // values must therefore reach data.
            return makeResult("0", data.get("A") + "/" + data.get("B"));
        }
    }

    @BeforeClass
    public static void startHost() throws Exception
    {
        // One worker thread and a RAM job store make jobs run one at a time, with nothing kept
        // between runs. skipUpdateCheck keeps Quartz from checking online for updates at startup.
        Properties props = new Properties();
        props.setProperty("org.quartz.scheduler.instanceName", "AppframeworkTestHost");
        props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        props.setProperty("org.quartz.threadPool.threadCount", "1");
        props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        host = new StdSchedulerFactory(props).getScheduler();
        // The listener records every job's result, including any JobExecutionException. A test
        // thread can then block on the queue instead of sleeping.
        host.addGlobalJobListener(new JobListener()
        {
            public String getName()
            {
                return "host";
            }

            public void jobToBeExecuted(JobExecutionContext context)
            {
            }

            public void jobExecutionVetoed(JobExecutionContext context)
            {
            }

            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e)
            {
                executed.add(new Object[] { context.getResult(), e });
            }
        });
        host.start();
    }

    @AfterClass
    public static void stopHost() throws Exception
    {
        // shutdown(true) waits for running jobs to complete before returning.
        host.shutdown(true);
    }

    @Before
    public void setUp() throws Exception
    {
        // Staff TESTER logged in at eparchy 0731; a4 expects 0731 as the task-id prefix.
        ctx = new BaseContext();
        ctx.setStaffId("TESTER");
        ctx.setEpachyId("0731");
        ctx.setLoginEpachyId("0731");
        bd = new BaseData();
        bd.setContext(ctx);
        dao = new BaseEntity(bd);
    }

    @After
    public void tearDown() throws Exception
    {
        bd.cleanupConnections();
    }

    /**
     * The batch host: schedules the TD_M_BATCH row's CLASS_NAME with its PARAMS (and the trigger's
     * data) as job data, and returns the job's result.
     */
    private Object runBatchTask(String taskId, Map triggerData) throws Exception
    {
        // Reads the queued row. PARAMS holds ';'-separated key=value pairs, so "A=1" becomes job
        // data A -> "1".
        IData row = (IData) dao.queryList("select CLASS_NAME, PARAMS from TD_M_BATCH where TASK_ID = ?", new Object[] { taskId }).get(0);
        JobDetail job = new JobDetail(taskId, "batch", Class.forName(row.getString("CLASS_NAME")));
        String[] pairs = row.getString("PARAMS").split(";");
        for (int i = 0; i < pairs.length; i++)
            job.getJobDataMap().put(pairs[i].substring(0, pairs[i].indexOf('=')), pairs[i].substring(pairs[i].indexOf('=') + 1));
        // A SimpleTrigger built with only a name and group fires once, straight away. Its job data
        // goes alongside the job's own.
        SimpleTrigger trigger = new SimpleTrigger(taskId, "batch");
        trigger.getJobDataMap().putAll(triggerData);
        host.scheduleJob(job, trigger);
        // Waits up to 30 seconds for the listener's record. A job failure arrives as its
        // JobExecutionException and is rethrown, so the test fails with that cause.
        Object[] done = (Object[]) executed.poll(30, TimeUnit.SECONDS);
        assertNotNull("batch task not run", done);
        if (done[1] != null)
            throw (Exception) done[1];
        // The job's result object; a4 and the delayed-flow test cast it to IData.
        return done[0];
    }

    private IData flowRow(String flowId) throws Exception
    {
        return (IData) dao.queryList("select * from TF_F_FLOW where FLOW_ID = ?", new Object[] { flowId }).get(0);
    }

    private String stepRows(String flowId) throws Exception
    {
        // Casting STEP_ID to INT sorts step 10 after step 9. Each row renders as
        // NAME:STATUSRESULT, so begin with EXEC_STATUS 2 and EXEC_RESULT 1 gives "begin:21 ".
        IDataset rows = dao.queryList("select * from TF_F_FLOW_STEP where FLOW_ID = ? order by CAST(STEP_ID AS INT)", new Object[] { flowId });
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.size(); i++)
            sb.append(rows.get(i, "STEP_NAME")).append(':').append(rows.get(i, "EXEC_STATUS")).append(rows.get(i, "EXEC_RESULT")).append(' ');
        return sb.toString();
    }

    @Test
    public void a1CacheHits() throws Exception
    {
        // The cache is shared, so other keys may already exist. That is why keys are checked with
        // containsAll and size only relative to its starting value.
        ICache cache = EHCacheManager.getInstance().getCache("COM_STATIC_COLLECT");
        cache.put("A1_K1", "v1");
        cache.put(new EHCacheElement("A1_K2", "v2"));
        cache.put("A1_K1", "v1b");
        assertEquals("v1b", cache.get("A1_K1").getValue());
        assertTrue(cache.getKeys().containsAll(Arrays.asList("A1_K1", "A1_K2")));
        int size = cache.getSize();
        // remove reports whether the key was there: true the first time, false on the repeat.
        // getCache of an unknown name returns null.
        assertTrue(cache.remove("A1_K1"));
        assertFalse(cache.remove("A1_K1"));
        assertNull(cache.get("A1_K1"));
        assertEquals(size - 1, cache.getSize());
        cache.removeAll();
        assertEquals(0, cache.getSize());
        assertNull(EHCacheManager.getInstance().getCache("A1_NONE"));
    }

    @Test
    public void a2RowsFromColumnMap() throws Exception
    {
        Map columns = new HashMap();
        columns.put("A", Arrays.asList(new String[] { "1", "2", "3" }));
        columns.put("B", Arrays.asList(new String[] { "x" }));
        columns.put("C", "k");
        // The row count is the longest list, 3 here. A shorter list gives "" past its end, as B
        // does on row 2. A plain string value, like C's "k", appears on every row.
        DataFmlMap rows = new DataFmlMap(columns);
        assertEquals(3, rows.count());
        assertEquals("3", rows.get(2, "A"));
        assertEquals("x", rows.get(0, "B"));
        assertEquals("", rows.get(2, "B"));
        assertEquals("k", rows.get(2, "C"));
        assertEquals(new HashSet(Arrays.asList("A", "B", "C")), new HashSet(Arrays.asList(rows.getNames())));
        // An X_RECORDNUM entry sets the count itself: 40 here, though no list is that long.
        columns.put("X_RECORDNUM", Arrays.asList(new String[] { "40" }));
        assertEquals(40, new DataFmlMap(columns).count());
    }

    @Test
    public void a3LocalInvokeWithFinish() throws Exception
    {
        String bean = Steps.class.getName();
        IData param = new DataMap();
        param.put("NAME", "bob");
        // Paths take the form class@method. The second path is the finish bean, which runs after
        // the main call, with X_RESULTCODE "0" on success. The main method's return value is what
        // execute returns.
        assertEquals("hi bob", new LocalInvoke(bd, bean + "@hello", bean + "@finish").execute(param));
        assertEquals("0", param.get("X_RESULTCODE"));
        assertEquals("0", param.get("FINISHED"));
        // an application's BaseData subclass reaches a bean method declared with BaseData
        assertEquals("hi bob", new LocalInvoke(new BaseData() {}, bean + "@hello").execute(param));
        param = new DataMap();
        try
        {
            // On failure X_RESULTCODE becomes "1" and X_RESULTINFO holds the thrown exception. The
            // finish bean still runs, and a RuntimeException reaches the caller.
            new LocalInvoke(bd, bean + "@fail", bean + "@finish").execute(param);
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("1", param.get("X_RESULTCODE"));
            assertEquals("1", param.get("FINISHED"));
            assertTrue(param.get("X_RESULTINFO") instanceof IllegalStateException);
        }
        try
        {
            // A bare class name with no @method is rejected with a message that starts "execute
            // path is required".
            new LocalInvoke(bd, bean).execute(param);
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().startsWith("execute path is required"));
        }
    }

    @Test
    public void a4BatchTaskQueuedAndRunByQuartz() throws Exception
    {
        IData param = new DataMap();
        param.put("A", "1");
        // addBatchTask stores a TD_M_BATCH row. Its id starts with the context eparchy 0731,
        // PARAMS holds the param serialised as "A=1", and SUBSYS_CODE holds the context's code.
        String taskId = Util.addBatchTask(bd, EchoTask.class, param, new Date());
        assertTrue(taskId.startsWith("0731"));
        IData row = (IData) dao.queryList("select * from TD_M_BATCH where TASK_ID = ?", new Object[] { taskId }).get(0);
        assertEquals("A=1", row.get("PARAMS"));
        assertEquals(ctx.getSubSysCode(), row.get("SUBSYS_CODE"));
        IData result = (IData) runBatchTask(taskId, Collections.singletonMap("B", "2"));
        // makeResult("0", info) comes back as $result_code "0" and $result_info "1/2".
        assertEquals("0", result.get("$result_code"));
        assertEquals("1/2", result.get("$result_info"));
    }

    @Test
    public void a5FlowRunsStepsBySwitch() throws Exception
    {
        BaseContext staff = new BaseContext(); // logged in at eparchy 0732, whose default connection is sdcen2
        staff.setStaffId("TESTER");
        staff.setLoginEpachyId("0732");
        BaseData sub = new BaseData() {}; // an application's subclass
        sub.setContext(staff);
        // Outside product mode the delayed flow runs straight away, with EXEC_MODE "1". In the
        // product-mode test the same flow records "2" and waits for its batch task.
        BaseFlow flow = new BaseFlow(sub, FLOW);
        flow.setDelay(true); // not product mode: runs now
        IData param = new DataMap();
        String flowId = flow.execute(param);
        sub.cleanupConnections();
        assertEquals(flowId, param.get("FLOW_ID"));
        // each step's row is committed on sdcen1 before the step runs
        assertEquals("TESTER1;TESTER2;TESTER3;", param.get("TRACE"));
        // Three steps, each with EXEC_STATUS 2 and EXEC_RESULT 1, match the three trace entries
        // with counts 1, 2 and 3.
        assertEquals("begin:21 check:21 stepA:21 ", stepRows(flowId));
        IData row = flowRow(flowId);
        assertEquals("1", row.get("EXEC_MODE"));
        assertEquals("3", row.get("EXEC_STATUS"));
        assertEquals("1", row.get("EXEC_RESULT"));
        assertEquals("testflow", row.get("FLOW_NAME"));
    }

    @Test
    public void flowFailingStepRecordsFailure() throws Exception
    {
        // WAY "b" leads the flow from check to stepB, here under the test's own context at eparchy
        // 0731.
        IData param = new DataMap();
        param.put("WAY", "b");
        try
        {
            new BaseFlow(bd, FLOW).execute(param);
            fail();
        }
        catch (RuntimeException e)
        {
            // FLOW_ID is in param even after the exception, so the failed flow's rows can still be
            // looked up.
            String flowId = (String) param.get("FLOW_ID");
            // stepB ends as "20", meaning EXEC_STATUS 2 and EXEC_RESULT 0. The flow row gets
            // status "3" with result "0", and EXEC_DESC contains the failure text after some
            // leading text, since its index is above 0.
            assertEquals("begin:21 check:21 stepB:20 ", stepRows(flowId));
            IData row = flowRow(flowId);
            assertEquals("3", row.get("EXEC_STATUS"));
            assertEquals("0", row.get("EXEC_RESULT"));
            assertTrue(((String) row.get("EXEC_DESC")).indexOf("stepB execute failed") > 0);
        }
    }

    @Test
    public void a5DelayedFlowFinishedByFlowTaskInQuartz() throws Exception
    {
        // The saved mode is restored in the finally block, so other tests see the original
        // setting.
        String mode = ctx.setProductMode(); // the getter
        ctx.getProductMode("true");
        try
        {
            BaseFlow flow = new BaseFlow(bd, FLOW);
            flow.setDelay(true);
            IData param = new DataMap();
            String flowId = flow.execute(param);
            // Commits the flow row and the queued batch task before the scheduler thread runs that
            // task.
            bd.commitDBConns();
            IData row = flowRow(flowId);
            assertEquals("2", row.get("EXEC_MODE"));
            assertEquals("1", row.get("EXEC_STATUS"));
            // The delayed flow only records its parameters in a file named by FLOW_PARAM. No step
            // has run yet: there is no TRACE and there are no step rows.
            assertTrue(new File((String) row.get("FLOW_PARAM")).isFile());
            assertNull(param.get("TRACE"));
            assertEquals("", stepRows(flowId));
            // The queued task is found by its PARAMS "FLOW_ID=<id>". Running it gives the same
            // step results as the immediate run, and write's CODE_CODE row appears exactly once.
            String taskId = (String) dao.queryList("select TASK_ID from TD_M_BATCH where PARAMS = ?", new Object[] { "FLOW_ID=" + flowId }).get(0, "TASK_ID");
            IData result = (IData) runBatchTask(taskId, Collections.EMPTY_MAP);
            assertEquals("0", result.get("$result_code"));
            assertEquals("begin:21 check:21 stepA:21 ", stepRows(flowId));
            assertEquals(1, dao.queryList("select * from CODE_CODE where SQL_REF = ?", new Object[] { "FLOW" + flowId }).size());
            row = flowRow(flowId);
            assertEquals("3", row.get("EXEC_STATUS"));
            assertEquals("1", row.get("EXEC_RESULT"));
        }
        finally
        {
            ctx.getProductMode(mode);
        }
    }
}
