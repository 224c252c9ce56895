/* Editor: addEditor(name, width, stylesheet) makes the div EDITOR_DIV_<name> the editing area in
   place of the textarea <name>, which keeps the edited HTML for the form. */
function addEditor(name, width, stylesheet) {
	var area = document.getElementById(name);
	var div = document.getElementById("EDITOR_DIV_" + name);
	if (area == null || div == null) return;
	if (width != null && width != "" && width != "null")
		div.style.width = /^\d+$/.test(width) ? width + "px" : width;
	if (div.style.minHeight == "") div.style.minHeight = "100px";
	if (stylesheet != null) {
		var link = document.createElement("link");
		link.rel = "stylesheet";
		link.type = "text/css";
		link.href = stylesheet;
		document.getElementsByTagName("head")[0].appendChild(link);
	}
	div.contentEditable = "true";
	div.style.display = "";
	area.style.display = "none";
	var copy = function () { area.value = div.innerHTML; };
	div.oninput = copy;
	div.onblur = copy;
}
