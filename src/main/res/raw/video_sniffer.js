// Reports each video on the page to the browser through the "vsbrowser" bridge
// (WebJsInterface.findSnifferResources: page title, page URL, a hash of the media URL, media URL).
(function() {
    var bridge = window.vsbrowser;
    if (!bridge) {
        return;
    }
    var hash = function(s) {
        var h = 0;
        for (var i = 0; i < s.length; i++) {
            h = (h * 31 + s.charCodeAt(i)) | 0;
        }
        return h;
    };
    var media = document.querySelectorAll('video, video source');
    for (var i = 0; i < media.length; i++) {
        var src = media[i].currentSrc || media[i].src;
        if (src && src.indexOf('http') === 0) {
            bridge.findSnifferResources(document.title, location.href, hash(src), src);
        }
    }
})();
