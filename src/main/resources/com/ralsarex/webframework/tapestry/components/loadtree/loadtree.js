/* The functions that LoadTree's template and start script call. */
function getElement(id) {
	return document.getElementById(id);
}

/* Opens or closes a node: its children stand in the element whose id is the node's, with
   "treeB" for "treeA"; the tree's actions may fill it. */
function loadTreeClick(span) {
	var body = getElement("treeB" + span.id.substring("treeA".length));
	if (body == null) return;
	var open = body.style.display == "none";
	body.style.display = open ? "" : "none";
	span.className = open ? "unfold" : "fold";
}
