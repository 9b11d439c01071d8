// Night mode: adds a dark style sheet with the id vs_night_mode_style (NightModeHelper removes it
// by that id).
(function() {
    if (document.getElementById('vs_night_mode_style')) {
        return;
    }
    var css = document.createElement('style');
    css.id = 'vs_night_mode_style';
    css.type = 'text/css';
    css.appendChild(document.createTextNode(
        'html, body, body * { background-color: #1f1f1f !important; color: #a8a8a8 !important;'
        + ' border-color: #3a3a3a !important; }'
        + ' a, a * { color: #5d8fc9 !important; }'
        + ' img, video { opacity: 0.75 !important; }'));
    (document.head || document.documentElement).appendChild(css);
})();
