/*
 * Runs a configured chain of steps and records each run in TF_F_FLOW and each step in
 * TF_F_FLOW_STEP. The constructor loads the flow config and its step map, and execute inserts the
 * flow row. A delayed run then only saves its parameters to a file and schedules a FlowTask batch
 * job; otherwise execute calls execFirstStep. execFirstStep sets flowBd, flowEntity and flowId,
 * which execNextStep relies on, so execNextStep works only after execFirstStep. execNextStep
 * starts from the step named "begin" and calls each step's bean before recursing to the next step.
 */
package com.ralsarex.appframework.flow;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.timer.Util;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.util.file.FileMan;

import org.apache.log4j.Logger;

public class BaseFlow implements IFlow
{

    protected Logger log = Logger.getLogger(getClass());
    protected Common common = Common.getInstance();
    /**
     * bd is the caller's data and goes to the step beans, while flow and step rows are written
     * through flowBd.
     */
    protected BaseData bd; 
    protected BaseData flowBd;
    protected BaseEntity flowEntity;
    protected String flowId;
    protected IData flowConf; 
    protected String flowFile;
    protected IData stepConfs; 
    protected boolean delay;

    /**
     * Constructer
     * @param bd : basedata
     * @param flowFile : flow config file
     * @throws Exception
     */
    public BaseFlow(BaseData bd, String flowFile) throws Exception
    {
        this.bd = bd;
        this.flowFile = flowFile;
        flowConf = FlowFactory.getFlowConfig(this.flowFile);

        stepConfs = (IData) flowConf.get("step");
        if (stepConfs == null)
            this.common.error("step config not exist!");
    }
    /**
     * delayed execution is only allowed in product mode;
     * exec mode 2 means asynchronous, 1 means synchronous
     * @param delay
     */
    public void setDelay(boolean delay) throws Exception
    {
        // Outside product mode the argument is ignored and delay is forced off, so execute always
        // runs the steps inline there.
        if (bd.getContext().isProductMode())
            this.delay = delay;
        else
            this.delay = false;
    }
    /**
     * 返回值:String
     */
    public String execute(IData param) throws Exception
    {
        // A separate BaseData with the caller's context carries the flow insert, so its commit,
        // rollback and cleanup act on ebd rather than bd.
        BaseData ebd = new BaseData();
        ebd.setContext(bd.getContext());
        BaseEntity fentity = new BaseEntity(ebd, "sdcen1");

        IData flow = new DataMap();
        // flow starts as a copy of param, so the flow row gets param's entries plus the flow
        // columns set below.
        flow.putAll(param);

        try
        {
            String flow_id = fentity.getSequence("SEQ_FLOW_ID");
            // FLOW_ID is also written into the caller's param, so it reaches the saved file, the
            // step rows and the step beans.
            param.put("FLOW_ID", flow_id);

            flow.put("FLOW_ID", flow_id);
            flow.put("FLOW_TYPE", ebd.getContext().getSubSysCode());
            flow.put("FLOW_NAME", flowConf.get("name"));
            flow.put("FLOW_DESC", flowConf.get("desc"));
            flow.put("FLOW_FILE", flowFile);

            if (delay)
            {
                // The file is named "FLOW" plus the flow id and holds bd's class name, its context
                // and param.
                String paramFile = (new StringBuffer()).append(
                        common.getProperty("project/uploadpath")).append("/").append(
                        FileMan.getUploadPath("5")).append("/FLOW").append(flow.get("FLOW_ID"))
                        .toString();
                IData flowParam = new DataMap();
                flowParam.put("BASEDATA", bd.getClass().getName());
                flowParam.put("CONTEXT", bd.getContext());
                flowParam.put("PARAM", param);
                FileMan.writeObject(paramFile, flowParam);
                flow.put("FLOW_PARAM", paramFile);
            }

            // Delayed runs are stored with EXEC_MODE "2" and EXEC_STATUS "1"; immediate runs are
            // stored with "1" and "2".
            flow.put("EXEC_MODE", delay ? "2" : "1");
            flow.put("EXEC_STATUS", delay ? "1" : "2");
            flow.put("NEED_NOTIFY", "0");

            flow.put("IN_STAFF_ID", ebd.getContext().getStaffId());
            flow.put("IN_TIME", common.getSysTime());

            fentity.insert("TF_F_FLOW", flow);
            ebd.getDBConn("sdcen1").commit();
        }
        catch (Exception e)
        {
            // On failure the insert is rolled back before common.error; the finally block still
            // cleans up ebd's connections.
            ebd.rollbackConnections();
            common.error(e);
        }
        finally
        {
            ebd.cleanupConnections();
        }

        // A delayed run only schedules a FlowTask keyed by FLOW_ID at the current time, while an
        // immediate run goes on in execFirstStep on this thread.
        if (delay)
        {
            IData taskParam = new DataMap();
            taskParam.put("FLOW_ID", flow.get("FLOW_ID"));
            Util.addBatchTask(bd, "sdcen1", FlowTask.class, taskParam, common.getCurrentTime());
        }
        else
            execFirstStep(flow, param);

        return (String) flow.get("FLOW_ID");
    }
    /**
     * 返回值:void
     */
    public void execFirstStep(IData flow, IData param) throws Exception
    {
        flowBd = new BaseData();
        flowBd.setContext(bd.getContext());
        flowEntity = new BaseEntity(flowBd, "sdcen1");

        flowId = (String) flow.get("FLOW_ID");

        try
        {
            // The flow row is marked "2" with EXEC_TIME and committed before any step runs.
            flow.put("EXEC_STATUS", "2");
            flow.put("EXEC_TIME", common.getSysTime());
            flowEntity.update("TF_F_FLOW", flow);
            flowBd.getDBConn("sdcen1").commit();

            execNextStep(param, "begin");

            flow.put("EXEC_RESULT", "1");
        }
        catch (Exception e)
        {
            // A failure anywhere in the chain sets EXEC_RESULT "0" and stores the stack trace text
            // in EXEC_DESC.
            flow.put("EXEC_RESULT", "0");
            flow.put("EXEC_DESC", common.getStackTrace(e, 2000));
            common.error((new StringBuffer()).append("flow ").append(flowConf.get("desc")).append(
                    " execute failed!").toString(), e);
        }
        finally
        {
            try
            {
                // Whatever the result, the row is updated to status "3" with COMP_TIME, and
                // flowBd's connections are cleaned up at the end.
                flow.put("EXEC_STATUS", "3");
                flow.put("COMP_TIME", common.getSysTime());
                flowEntity.update("TF_F_FLOW", flow);
            }
            catch (Exception e)
            {
                flowBd.rollbackConnections();
                common.error(e);
            }
            finally
            {
                flowBd.cleanupConnections();
            }
        }
    }
    /**
     * 返回值:void
     */
    protected void execNextStep(IData param, String step_name) throws Exception
    {
        IData stepcf = (IData) stepConfs.get(step_name);
        if (stepcf == null)
            common.error((new StringBuffer()).append("nextstep ").append(step_name).append(
                    " not exist!").toString());

        String step_class = (String) stepcf.get("class", "");
        String step_method = (String) stepcf.get("method", "");
        String step_nextstep = (String) stepcf.get("nextstep", "");
        String step_desc = (String) stepcf.get("desc", "");

        // An explicit nextstep wins, and the switch is read only when it is empty. For example,
        // with switch name "TYPE", default "A" and no TYPE in param, case "A"'s nextstep is used;
        // if no case matches, the chain stops.
        if ("".equals(step_nextstep))
        {
            IData step_switch = (IData) stepcf.get("switch");
            if (step_switch != null)
            {
                String switch_name = (String) step_switch.get("name", "");
                String switch_default = (String) step_switch.get("default", "");

                String switch_value = (String) param.get(switch_name, "");
                if ("".equals(switch_value))
                    switch_value = switch_default;

                IData switch_cases = (IData) step_switch.get("case");
                if (switch_cases != null && !"".equals(switch_value))
                {
                    IData switch_case = (IData) switch_cases.get(switch_value);
                    if (switch_case != null)
                        step_nextstep = (String) switch_case.get("nextstep", "");
                }
            }
        }

        // A step with no class or method only routes: it writes no step row and calls no bean, but
        // the chain still moves on.
        if (!"".equals(step_class) && !"".equals(step_method))
        {
            IData step = new DataMap();
            step.putAll(param);

            // The step row copies param plus the step columns and is committed with status "1"
            // before the bean runs, so it exists even if the call fails.
            step.put("STEP_ID", flowEntity.getSequence("SEQ_STEP_ID"));
            step.put("FLOW_ID", flowId);

            step.put("STEP_NAME", step_name);
            step.put("NEXT_STEP_NAME", step_nextstep);
            step.put("STEP_DESC", step_desc);
            step.put("STEP_CLASS", step_class);
            step.put("STEP_METHOD", step_method);
            step.put("EXEC_TIME", common.getSysTime());
            step.put("EXEC_STATUS", "1");

            step.put("IN_STAFF_ID", flowBd.getContext().getStaffId());
            step.put("IN_TIME", common.getSysTime());

            flowEntity.insert("TF_F_FLOW_STEP", step);
            flowBd.getDBConn("sdcen1").commit();

            try
            {
                // The bean gets the caller's bd, not flowBd, and the shared param object, so its
                // changes to param reach the switches and steps further down the chain.
                common
                        .callBean(
                                step_class,
                                step_method,
                                new Object[] { bd, param },
                                new Class[] {
                                        BaseData.class,
                                        IData.class });
                step.put("EXEC_RESULT", "1");
            }
            catch (Exception e)
            {
                step.put("EXEC_RESULT", "0");
                step.put("EXEC_DESC", common.getStackTrace(e, 2000));
                common.error((new StringBuffer()).append("nextstep ").append(step_name).append(
                        " execute failed!").toString(), e);
            }
            finally
            {
                try
                {
                    // The step is then set to status "2" with COMP_TIME and committed; if this
                    // update fails, flowBd's connections are rolled back.
                    step.put("EXEC_STATUS", "2");
                    step.put("COMP_TIME", common.getSysTime());
                    flowEntity.update("TF_F_FLOW_STEP", step);
                    flowBd.getDBConn("sdcen1").commit();
                }
                catch (Exception e)
                {
                    flowBd.rollbackConnections();
                    common.error(e);
                }
            }
        }

        // Each next step runs by a recursive call, and the chain ends when a step resolves no next
        // step.
        if (!"".equals(step_nextstep))
            execNextStep(param, step_nextstep);
    }
}
