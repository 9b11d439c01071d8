// Marked ads: removeMarkedAd(rules) removes the elements that markad rules name (a JSON array of
// {href, src}). When none is found yet it tries again each second, up to 5 times, since a page
// may add them late; then it reports the count through the "vsbrowser" bridge
// (WebJsInterface.onBlockAdComplete). The caller declares loopCount, hasResponse and nextStr.
function removeMarkedAd(rulesStr) {
    nextStr = rulesStr;
    var rules = JSON.parse(rulesStr);
    var count = 0;
    var removeAll = function(tag, attr, value) {
        if (!value) {
            return;
        }
        var list = document.getElementsByTagName(tag);
        for (var i = list.length - 1; i >= 0; i--) {
            if (list[i][attr] === value) {
                var link = list[i].closest ? list[i].closest('a') : null;
                var target = link || list[i];
                if (target.parentNode) {
                    target.parentNode.removeChild(target);
                    count++;
                }
            }
        }
    };
    for (var r = 0; r < rules.length; r++) {
        removeAll('img', 'src', rules[r].src);
        removeAll('a', 'href', rules[r].href);
    }
    if (count === 0 && loopCount < 5) {
        loopCount++;
        setTimeout(function() {
            removeMarkedAd(nextStr);
        }, 1000);
        return;
    }
    if (!hasResponse && count > 0 && window.vsbrowser) {
        hasResponse = true;
        window.vsbrowser.onBlockAdComplete(location.hostname, count);
    }
}
