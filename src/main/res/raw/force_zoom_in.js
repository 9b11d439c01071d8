// Force zoom: removeViewPort(true) lets the user zoom any page by rewriting its viewport meta
// tags; removeViewPort(false) puts the page's own viewport back.
function removeViewPort(enable) {
    var metas = document.querySelectorAll('meta[name="viewport"]');
    for (var i = 0; i < metas.length; i++) {
        var meta = metas[i];
        var saved = meta.getAttribute('data-vs-viewport');
        if (enable) {
            if (saved === null) {
                saved = meta.getAttribute('content') || '';
                meta.setAttribute('data-vs-viewport', saved);
            }
            var content = saved.replace(/(user-scalable|minimum-scale|maximum-scale)\s*=\s*[^,;]*[,;]?/gi, '')
                .replace(/[,;\s]+$/, '');
            meta.setAttribute('content', (content ? content + ', ' : '')
                + 'minimum-scale=0.1, maximum-scale=10, user-scalable=yes');
        } else if (saved !== null) {
            meta.setAttribute('content', saved);
            meta.removeAttribute('data-vs-viewport');
        }
    }
}
