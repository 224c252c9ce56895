/* Functions that Head's inline script and the components' markup call. */

/* Adds a listener; obj is an element, or "document", "window" or an element id. */
function addObjEventListener(obj, type, fn) {
	if (typeof obj == "string")
		obj = (obj == "document") ? document : (obj == "window") ? window : document.getElementById(obj);
	if (obj == null) return;
	if (obj.addEventListener) obj.addEventListener(type, fn, false);
	else obj.attachEvent("on" + type, fn);
}

/* Enter in a field other than a textarea clicks the page's default button (an id or a name). */
function onKeyPressEvent(button) {
	var e = window.event;
	if (button == null || e == null || e.keyCode != 13) return;
	var src = e.target || e.srcElement;
	if (src && src.tagName == "TEXTAREA") return;
	var btn = document.getElementById(button) || document.getElementsByName(button)[0];
	if (btn == null) return;
	if (e.preventDefault) e.preventDefault();
	e.returnValue = false;
	btn.click();
}

/* keys maps a key code or key name to the id of the element to click, e.g. {113: "bsubmit"}. */
function setHotkey(keys) {
	addObjEventListener("document", "keydown", function (e) {
		e = e || window.event;
		var id = keys[e.keyCode] || keys[e.key];
		var el = id ? document.getElementById(id) : null;
		if (el == null) return;
		if (e.preventDefault) e.preventDefault();
		e.returnValue = false;
		el.click();
	});
}

/* The visit that Head writes as the attributes of <meta id="pagecontext">, as name -> value. */
function getPageVisit() {
	var visit = {};
	var meta = document.getElementById("pagecontext");
	if (meta == null) return visit;
	for (var i = 0; i < meta.attributes.length; i++)
		visit[meta.attributes[i].name] = meta.attributes[i].value;
	return visit;
}

/* Head calls it when its scripts have run; this plain version has nothing left to do. */
function completePageLoad() {
}

/* Checks or clears every checkbox of a column: name, or name$n as Tapestry numbers repeats. */
function checkedAll(name, checked) {
	if (name.indexOf("@") != -1) name = name.substring(0, name.indexOf("@"));
	var inputs = document.getElementsByTagName("input");
	for (var i = 0; i < inputs.length; i++) {
		var input = inputs[i];
		if (input.type == "checkbox" && !input.disabled
				&& (input.name == name || input.name.indexOf(name + "$") == 0))
			input.checked = checked;
	}
}

/* NavBar: asks for a page (the typed one when none is given): keeps the checked values of its
   checkboxes in its hidden inputs, sets the page field and submits the form. */
function navBarGo(el, page) {
	var bar = el;
	while (bar.getAttribute("pagername") == null) bar = bar.parentNode;
	var id = bar.getAttribute("pagername");
	var field = document.getElementById(id);
	page = parseInt(page == null ? field.value : page, 10);
	if (isNaN(page)) return false;
	page = Math.max(1, Math.min(parseInt(bar.getAttribute("pages"), 10), page));
	if (page == parseInt(bar.getAttribute("currpage"), 10)) return false;
	var inputs = bar.getElementsByTagName("input");
	for (var i = 0; i < inputs.length; i++) {
		var name = inputs[i].getAttribute("checkboxname");
		if (name == null) continue;
		var values = inputs[i].value == "" ? [] : inputs[i].value.split("!");
		var boxes = document.getElementsByName(name);
		for (var j = 0; j < boxes.length; j++) {
			var at = -1;
			for (var k = 0; k < values.length; k++)
				if (values[k] == boxes[j].value) at = k;
			if (boxes[j].checked && at == -1) values.push(boxes[j].value);
			if (!boxes[j].checked && at != -1) values.splice(at, 1);
		}
		inputs[i].value = values.join("!");
	}
	field.value = page;
	field.form.submit();
	return false;
}

/* UploadField: shows the files of the field. Its value holds an entry "path:name" for each file,
   joined by "/", with "|" standing for "/" inside a path. */
function setUploadFieldContent(fieldName, editable) {
	var div = document.getElementById("UPLOAD_DIV_" + fieldName);
	var field = document.getElementById(fieldName);
	if (div == null || field == null) return;
	div.innerHTML = "";
	var entries = field.value == "" ? [] : field.value.split("/");
	for (var i = 0; i < entries.length; i++) {
		var span = document.createElement("span");
		span.appendChild(document.createTextNode(entries[i].substring(entries[i].indexOf(":") + 1) + " "));
		div.appendChild(span);
	}
	var img = document.getElementById("UPLOAD_IMG_" + fieldName);
	if (img != null) img.style.display = editable ? "" : "none";
}

/* UploadField: adds a file chooser to the field, sent with the form (made multipart, listing its
   fields in _FormParams for BaseData). The value becomes an entry for each file, which the field
   stores in its folder (uploadPath), after the earlier ones when the field is reserved. */
function popupUploadDialog(fieldName) {
	var div = document.getElementById("UPLOAD_DIV_" + fieldName);
	var field = document.getElementById(fieldName);
	var total = parseInt(div.getAttribute("fileTotal"), 10);
	var files = div.getElementsByTagName("input");
	if (total > 0 && files.length >= total) return false;
	if (div.getAttribute("oldValue") == null) div.setAttribute("oldValue", field.value);
	var file = document.createElement("input");
	file.type = "file";
	file.name = fieldName + "_FILE" + files.length;
	file.onchange = function () {
		var entries = [];
		if (div.getAttribute("reserved") == "true" && div.getAttribute("oldValue") != "")
			entries.push(div.getAttribute("oldValue"));
		for (var i = 0; i < files.length; i++) {
			var path = files[i].value.replace(/\\/g, "/");
			var name = path.substring(path.lastIndexOf("/") + 1);
			if (name != "") entries.push((div.getAttribute("uploadPath") + "/" + name).replace(/\//g, "|") + ":" + name);
		}
		field.value = entries.join("/");
	};
	div.appendChild(file);
	var form = field.form;
	if (form != null && form.elements.namedItem("_FormParams") == null) {
		form.enctype = "multipart/form-data";
		form.encoding = "multipart/form-data";
		var params = document.createElement("input");
		params.type = "hidden";
		params.name = "_FormParams";
		form.appendChild(params);
		addObjEventListener(form, "submit", function () {
			var names = [];
			for (var i = 0; i < form.elements.length; i++)
				if (form.elements[i].name != "" && form.elements[i].type != "file")
					names.push(form.elements[i].name);
			params.value = names.join(",");
		});
	}
	return false;
}
