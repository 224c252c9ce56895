/*
 * Holds one user's session identity (staff, department, city, area and login details, a privilege
 * map and free-form attributes) together with project-wide settings loaded once from Common
 * properties. Per-user data lives in instance fields set through plain setters, while productMode,
 * provinceId, subSysCode, version, style, releaseNo and contextName are static, so every instance
 * shares them and any setter for them changes them for all instances. The privilege checks read
 * privMap and staffId, and toString builds a one-line summary from both kinds of field.
 */
package com.ralsarex.webframework.tapestry;

import com.ralsarex.appframework.common.Common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseContext implements Serializable
{
    private String staffId;
    private String staffName;
    private String deptId;
    private String deptName;
    private String deptCode;
    private String cityId;
    private String cityName;
    
    private String areaCode;
    private String areaName;

    private String epachyId;
    private String epachyName;
    private String loginEpachyId;
    /**
     * Optional override for the trade area: when left null, getTradeEpachyId falls back to
     * loginEpachyId.
     */
    private String tradeEpachyId;
    private String jobCode;
    
    private String roles;
    private String loginCheckCode;
    private String loginProvinceId;


    private String serialNumber;
    private String password;
    
    /**
     * 配制成common类型
     */
    private static String productMode;
    /**
     * Static fields are not written by Java serialization, so a deserialized instance sees
     * whatever values the receiving JVM loaded or set.
     */
    private static String provinceId;
    private static String subSysCode;
    private static String version;
    private static String style;
    private static String releaseNo;
    private static String contextName;
    
    /**
     * Runs once when the class is loaded, before any instance exists, and copies each project
     * property into its static field.
     */
    static
    {
        // The reads happen in order, so if one of them throws, that field and every field after it
        // stay null.
        try
        {
            productMode = Common.getInstance().getProperty("project/productmode");
            provinceId = Common.getInstance().getProperty("project/province");
            subSysCode = Common.getInstance().getProperty("project/name");
            version = Common.getInstance().getProperty("project/version");
            style = Common.getInstance().getProperty("project/style");
            releaseNo = Common.getInstance().getProperty("project/releaseno");
            contextName = Common.getInstance().getProperty("project/contextname");
        }
        catch (Exception e)
        {
            // The exception is swallowed and only this line is printed, so class loading still
            // succeeds and callers must expect null settings.
            System.out.println("[ERROR] get provinceId or subSysCode error");
        }
    }

    public String getStaffId()
    {
        return staffId;
    }

    public void setStaffId(String staffId)
    {
        this.staffId = staffId;
    }

    public String getStaffName()
    {
        return staffName;
    }

    public void setStaffName(String staffName)
    {
        this.staffName = staffName;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptCode()
    {
        return deptCode;
    }

    public void setDeptCode(String deptCode)
    {
        this.deptCode = deptCode;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getCityId()
    {
        return cityId;
    }

    public void setCityId(String cityId)
    {
        this.cityId = cityId;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public String getEpachyId()
    {
        return epachyId;
    }

    public void setEpachyId(String epachyId)
    {
        this.epachyId = epachyId;
    }

    public String getEpachyName()
    {
        return epachyName;
    }

    public void setEpachyName(String epachyName)
    {
        this.epachyName = epachyName;
    }

    public String getLoginEpachyId()
    {
        return loginEpachyId;
    }

    public void setLoginEpachyId(String loginEpachyId)
    {
        this.loginEpachyId = loginEpachyId;
    }

    /**
     * Example: with loginEpachyId "A" and tradeEpachyId never set, this returns "A"; after
     * setTradeEpachyId("B") it returns "B", and setting it back to null restores "A".
     */
    public String getTradeEpachyId()
    {
        return tradeEpachyId==null?loginEpachyId:tradeEpachyId;
    }

    public void setTradeEpachyId(String tradeEpachyId)
    {
        this.tradeEpachyId = tradeEpachyId;
    }

    public String getRoles()
    {
        return roles;
    }

    public void setRoles(String roles)
    {
        this.roles = roles;
    }

    public String getLoginCheckCode()
    {
        return loginCheckCode;
    }

    public void setLoginCheckCode(String loginCheckCode)
    {
        this.loginCheckCode = loginCheckCode;
    }

    public String getJobCode()
    {
        return jobCode;
    }

    public void setJobCode(String jobCode)
    {
        this.jobCode = jobCode;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String setProductMode()
    {
        return productMode;
    }

    public void getProductMode(String productMode)
    {
        BaseContext.productMode = productMode;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Assigns the shared static field, so the new value is seen by every BaseContext in this JVM,
     * not just this one.
     */
    public void setVersion(String version)
    {
        BaseContext.version = version;
    }

    public String getProvinceId()
    {
        return provinceId;
    }

    public void setProvinceId(String provinceId)
    {
        BaseContext.provinceId = provinceId;
    }

    public String getSubSysCode()
    {
        return subSysCode;
    }

    public void setSubSysCode(String subSysCode)
    {
        BaseContext.subSysCode = subSysCode;
    }

    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        BaseContext.style = style;
    }
    
    public String getReleaseNo()
    {
        return releaseNo;
    }

    public void setReleaseNo(String releaseNo)
    {
        BaseContext.releaseNo = releaseNo;
    }

    public String getContextName()
    {
        return contextName;
    }

    public void setContextName(String contextName)
    {
        BaseContext.contextName = contextName;
    }
    
    /**
     * 权限验证
     */
    private boolean validate;
    
    /**
     * Only the keys matter to hasPriv; the values are never read in this class.
     */
    private Map privMap = new HashMap();
    
    public boolean isValidate()
    {
        return validate;
    }

    public void setValidate(boolean validate)
    {
        this.validate = validate;
    }
    
    public Map getPrivMap()
    {
        return privMap;
    }

    public void setPrivMap(Map privMap)
    {
        // The map is stored as given, not copied, and hasPriv needs it non-null, so passing null
        // makes later privilege checks throw NullPointerException.
        this.privMap = privMap;
    }
    
    /**
     * The staff id "SUPERUSR" passes every check without looking at privMap; any other id passes
     * only if privCode is a key of privMap, so a code held only as a value does not count.
     */
    public boolean hasPriv(String privCode)
    {
        if ("SUPERUSR".equals(staffId))
        {
            return true;
        }
        return this.privMap.keySet().contains(privCode);
    }


    /**
     * The argument must not be null, because equals is called on it; if the static provinceId was
     * never loaded, the result is false.
     */
    public boolean isProv(String provinceId)
    {
        return provinceId.equals(BaseContext.provinceId);
    }

    /**
     * Only the exact lowercase string "true" turns product mode on, so "TRUE", " true" or a
     * missing property all give false.
     */
    public boolean isProductMode()
    {
        return productMode != null && "true".equals(productMode);
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserEparchyCode(String userEparchyCode)
    {
        this.userEparchyCode = userEparchyCode;
    }

    public String getUserEparchyCode()
    {
        return userEparchyCode;
    }

    public void setNetTypeCode(String netTypeCode)
    {
        this.netTypeCode = netTypeCode;
    }

    public String getNetTypeCode()
    {
        return netTypeCode;
    }
    
    /**
     * Holds arbitrary per-session values keyed by name, and setAttribute with an existing name
     * replaces the old value; for a BaseContext to serialize, the stored values must be
     * Serializable too.
     */
    private Map attrMap = new HashMap();
    private String userId;
    private String userEparchyCode;
    private String netTypeCode;

    public Object getAttribute(String attribute)
    {
        return attrMap.get(attribute);
    }

    public void setAttribute(String attribute, Object value)
    {
        attrMap.put(attribute, value);
    }
    
    public void removeAttribute(String attribute)
    {
        attrMap.remove(attribute);
    }
    
    public String[] getAttributeNames()
    {
        // Returns a new array filled from the current keys, so changing it does not touch attrMap;
        // the order follows HashMap iteration and is not guaranteed.
        return (String[])attrMap.keySet().toArray(new String[0]);
    }

    public String getLoginProvinceId() {
		return loginProvinceId;
	}

	public void setLoginProvinceId(String loginProvinceId) {
		this.loginProvinceId = loginProvinceId;
	}

	/**
	 * Writes name='value' pairs separated by spaces in a fixed order and leaves out every null
	 * field; password, serialNumber, jobCode, tradeEpachyId, userId and attributes are not
	 * included.
	 */
	public String toString()
    {
        String staffId_ = getStaffId();
        String staffName_ = getStaffName();
        String deptId_ = getDeptId();
        String deptCode_ = getDeptCode();
        String deptName_ = getDeptName();
        String cityId_ = getCityId();
        String cityName_ = getCityName();
        String areaCode_ = getAreaCode();
        String areaName_ = getAreaName();
        String eparchyId_ = getEpachyId();
        String loginEparchyId_ = getLoginEpachyId();
        String version_ = getVersion();
        String provinceId_ = getProvinceId();
        String subSysCode_ = getSubSysCode();
        String loginCheckCode_ = getLoginCheckCode();
        boolean productMode_ = isProductMode();
        StringBuffer str = new StringBuffer();
        // productMode is always written first, as true or false from isProductMode, because a
        // boolean is never null.
        str.append("productMode='" + productMode_ + "' ");
        if (staffId_ != null)
            str.append("staffId='" + staffId_ + "' ");
        if (staffName_ != null)
            str.append("staffName='" + staffName_ + "' ");
        if (deptId_ != null)
            str.append("deptId='" + deptId_ + "' ");
        if (deptCode_ != null)
            str.append("deptCode='" + deptCode_ + "' ");
        if (deptName_ != null)
            str.append("deptName='" + deptName_ + "' ");
        if (cityId_ != null)
            str.append("cityId='" + cityId_ + "' ");
        if (cityName_ != null)
            str.append("cityName='" + cityName_ + "' ");
        if (areaCode_ != null)
            str.append("areaCode='" + areaCode_ + "' ");
        if (areaName_ != null)
            str.append("areaName='" + areaName_ + "' ");
        if (eparchyId_ != null)
            str.append("epachyId='" + eparchyId_ + "' ");
        // epachyName, roles, contextName and loginProvinceId are read straight from their fields
        // rather than through getters, which gives the same values here.
        if (epachyName != null)
        	str.append("epachyName='" + epachyName + "' ");
        if (loginEparchyId_ != null)
            str.append("loginEpachyId='" + loginEparchyId_ + "' ");
        if (roles != null)
            str.append("roles='" + roles + "' ");
        if (version_ != null)
            str.append("version='" + version_ + "' ");
        if (provinceId_ != null)
            str.append("provinceId='" + provinceId_ + "' ");
        if (subSysCode_ != null)
            str.append("subSysCode='" + subSysCode_ + "' ");
        if (contextName != null)
            str.append("contextName='" + contextName + "' ");
        if (loginCheckCode_ != null)
            str.append("loginCheckCode='" + loginCheckCode_ + "' ");
        if (loginProvinceId != null)
            str.append("loginProvinceId='" + loginProvinceId + "' ");
        return str.toString();
    }

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
    
}
