// Mark as ad: removeAdElementAndSaveInfo(href, src, time) removes the long-pressed element (the
// image with URL src, else the link with URL href, taking the link around an image) and stores a
// rule for it through the "vsbrowser" bridge (WebJsInterface.markAdBlockRule), so removemarkad
// hides it on later visits to the site.
function removeAdElementAndSaveInfo(href, src, time) {
    var find = function(tag, attr, value) {
        if (!value) {
            return null;
        }
        var list = document.getElementsByTagName(tag);
        for (var i = 0; i < list.length; i++) {
            if (list[i][attr] === value) {
                return list[i];
            }
        }
        return null;
    };
    var element = find('img', 'src', src) || find('a', 'href', href);
    if (!element) {
        return;
    }
    var link = element.closest ? element.closest('a') : null;
    var target = link || element;
    target.parentNode.removeChild(target);
    var rule = {href: href || '', src: src || '', time: time};
    if (window.vsbrowser) {
        window.vsbrowser.markAdBlockRule(location.hostname, JSON.stringify(rule));
    }
}
