package com.ralsarex.webframework.tapestry.components.form;

import com.ralsarex.webframework.tapestry.components.BaseFormComponent;
import com.ralsarex.webframework.util.file.FileMan;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IForm;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.html.Body;
import org.apache.tapestry.request.IUploadFile;

/**
 * File Upload Component.
 * 
 * <p>
 * Renders a container &lt;div&gt;, a hidden &lt;input&gt; holding the
 * field value and, when editable, an image that opens the upload dialog.
 *
 */
public abstract class UploadField extends BaseFormComponent
{

   /**
    * The value of the field.
    */
	public abstract String getValue();

	/**
	 * The value of the field.
	 */
	public abstract void setValue(String value);

	/**
	 * The upload path;
	 */
	public abstract String getUploadPath();
	/**
	 * Extra CSS class of the container div.
	 */
	public abstract String getClassName();
	/**
	 * Maximum number of files; only rendered when greater than zero.
	 */
	public abstract int getFileTotal();
	
	/**
	 * Should a record reserved?
	 */
	public abstract boolean isReserved();
	
	/**
	 * Should a record loaded?
	 */
	public abstract boolean isRecord();
	
	/**
	 * Should this field disabled?
	 */
	public abstract boolean isDisabled();
	/**
	 * Should this field be readOnly?
	 */
	public abstract boolean isReadOnly();
	/**
	 * Return the name of the field.
	 */
	public abstract String getFieldName();
	/**
	 * Renders the upload markup and initialization script; on form rewind
	 * reads the submitted field value.
	 *
	 */

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
	  IForm form = getForm(cycle);
	  
	  // Without a bound name the form allocates an element id. The same name is used for the
	  // hidden input id and name, the div and image id suffixes, the client script call and the
	  // request parameter read on rewind, so all of these stay in step.
	  String fieldName = (getFieldName()==null)?form.getElementId(this):getFieldName();
	  boolean disabled = isDisabled();	
	  boolean readOnly = isReadOnly();
	  // Only an editable field gets the upload image, and the same flag goes to the client script
	  // so both agree.
	  boolean editable = (!disabled && !readOnly);  
	  boolean reserved = isReserved();
	  boolean record = isRecord();
	  int fileTotal = getFileTotal();
	  // The field's folder under project/uploadpath, where the chosen files are stored.
	  String folder = common.getProperty("project/uploadpath") + "/" + getUploadPath();
	  if(!cycle.isRewinding()){
		   Body body = Body.get(cycle);

		    // The initialization script needs an enclosing Body; without one rendering fails
		    // instead of silently losing the script.
		    if (body == null)
		      throw new ApplicationRuntimeException(
		        Tapestry.format("must-be-contained-by-body", "UploadField"));
		    //Read the value of field
		    String value = getValue();
		    //Creates Base Div
		    writer.begin("div");
		    writer.attribute("class", "c_uploadinput "+getClassName());
		    
		    //creates the div.
		    writer.begin("div");
		    writer.attribute("class", "minHeight");
		    writer.end();
		    //creates the div.
		    writer.begin("div");
		    writer.attribute("id", "UPLOAD_DIV_"+fieldName);
		    writer.attribute("uploadPath", folder);
		    writer.attribute("reserved", reserved);
		    writer.attribute("record", record);
		    // A zero or negative total leaves the attribute off entirely.
		    if(fileTotal>0)writer.attribute("fileTotal", fileTotal);
		    renderInformalParameters(writer, cycle);
		    writer.end();
		    writer.end();
		    
		    //Creates field.
		    writer.beginEmpty("input");
		    writer.attribute("type", "hidden");
		    writer.attribute("id", fieldName);
		    writer.attribute("name", fieldName);
		    
		    // A null value omits the attribute rather than writing an empty one.
		    if (value != null)writer.attribute("value", value);
		    
		    renderInformalParameters(writer, cycle);
		    
		    //Creates picture that Used to open the upload window.
		    if (!disabled&&!readOnly) {
		    	writer.beginEmpty("img");
		    	writer.attribute("id", "UPLOAD_IMG_"+fieldName);
			      writer.attribute("src", "component/images/upfiles.jpg");
			      writer.attribute("border", 0);
			      writer.attribute("class", "c_imgtop_2");
			      writer.attribute("onclick", "return popupUploadDialog('"+fieldName+"');");
			}
		    
		   
		    //Add function
		    body.addInitializationScript("setUploadFieldContent('"+fieldName+"', "+editable+");");
	  }
	  
	  // This runs only while the form rewinds: it stores the files sent as fieldName_FILE0, ...
	  // in the folder, and reads back the hidden input named by fieldName.
	  if (form.isRewinding())
	  {
	      IUploadFile file;
	      for (int i = 0; (file = cycle.getRequestContext().getUploadFile(fieldName + "_FILE" + i)) != null; i++)
	        if (!"".equals(file.getFileName()))
	        {
	          FileMan.getFile(folder).mkdirs();
	          file.write(FileMan.getFile(folder + "/" + file.getFileName()));
	        }
	      String value = cycle.getRequestContext().getParameter(fieldName);
	      if (value != null && !"".equals(value))
	        setValue(value);
	      
	   }
	}

}
