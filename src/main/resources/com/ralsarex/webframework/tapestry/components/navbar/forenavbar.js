/* ForeNavBar pages the rows of the table that stands before the bar, in the browser. */
function foreNavBarTable(bar) {
	var tables = document.getElementsByTagName("table");
	for (var i = tables.length - 1; i >= 0; i--)
		if (tables[i].compareDocumentPosition(bar) & 4) return tables[i];
	return null;
}

/* Shows the page asked for: "first", "prev", "next", "last" or a number. */
function foreNavBarGo(button, page) {
	var bar = button;
	while (bar.getAttribute("pagerows") == null) bar = bar.parentNode;
	var pageRows = parseInt(bar.getAttribute("pagerows"), 10);
	var pages = parseInt(bar.getAttribute("pages"), 10) || 1;
	var curr = parseInt(bar.getAttribute("currpage"), 10) || 1;
	if (page == "first") page = 1;
	else if (page == "prev") page = curr - 1;
	else if (page == "next") page = curr + 1;
	else if (page == "last") page = pages;
	page = Math.max(1, Math.min(pages, parseInt(page, 10)));
	bar.setAttribute("currpage", page);
	var inputs = bar.getElementsByTagName("input");
	for (var j = 0; j < inputs.length; j++)
		if (inputs[j].getAttribute("currpage") != null) inputs[j].value = page + "/" + pages;
	var table = foreNavBarTable(bar);
	if (table == null) return false;
	var rows = table.tBodies.length > 0 ? table.tBodies[0].rows : table.rows;
	for (var i = 0; i < rows.length; i++)
		rows[i].style.display = (i >= (page - 1) * pageRows && i < page * pageRows) ? "" : "none";
	return false;
}

/* Shows the first page of the bar that stands before the calling script. */
function foreNavBarInit() {
	var scripts = document.getElementsByTagName("script");
	var bar = (document.currentScript || scripts[scripts.length - 1]).previousSibling;
	while (bar.nodeType != 1) bar = bar.previousSibling;
	foreNavBarGo(bar, 1);
}
