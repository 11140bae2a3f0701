// The chart page's script: the settings that the page clients assign, then the chart functions
// that the blocks' scripts call. The bridge is window.ECHARTS (2D) or window.ECHARTS3D (3D).
var yAxisMin = null;
var showValue = true;
var animation = false;
// YAxisMin("dataMin") reaches the page unquoted, as yAxisMin=dataMin;
var dataMin = 'dataMin';
var chart;

function bridge() {
    return window.ECHARTS || window.ECHARTS3D;
}

function startChart(theme) {
    chart = echarts.init(document.getElementById('main'), theme);
    chart.on('click', function (item) {
        bridge().clicked(String(item.seriesName), String(item.name), String(item.value));
    });
    window.addEventListener('resize', function () { chart.resize(); });
}

function draw(title, option) {
    option.title = {text: title};
    option.animation = animation;
    option.tooltip = {};
    chart.setOption(option, true);
}

function axisChart(title, legends, labels, datas, series) {
    draw(title, {
        legend: {data: legends, bottom: 0},
        xAxis: {type: 'category', data: labels},
        yAxis: {type: 'value', min: yAxisMin},
        series: legends.map(function (legend, i) {
            return Object.assign({name: legend, data: datas[i], label: {show: showValue}}, series);
        })
    });
}

function bar(title, legends, labels, datas) {
    axisChart(title, legends, labels, datas, {type: 'bar'});
}

function line(title, legends, labels, datas, smooth) {
    axisChart(title, legends, labels, datas, {type: 'line', smooth: smooth});
}

// radius: ['60%'] draws a solid pie, ['33%', '60%'] a ring; data: [{value, name}, ...]
function pie(title, radius, data) {
    draw(title, {
        legend: {data: data.map(function (item) { return item.name; }), bottom: 0},
        series: [{
            type: 'pie', radius: radius.length === 1 ? radius[0] : radius, data: data,
            label: {show: showValue, formatter: '{b}: {c}'}
        }]
    });
}

function gauge(startAngle, endAngle, min, max, value) {
    draw('', {
        series: [{
            type: 'gauge', startAngle: startAngle, endAngle: endAngle, min: min, max: max,
            data: [{value: value}], detail: {show: showValue}
        }]
    });
}

// data: [[x, y, z], ...], or else equation: {"x": {"min", "max", "step"}, "y": {...}, "z": "<expression in x and y>"}
function simple_surface(title, data, equation) {
    var series = {type: 'surface', data: data};
    if (!data) {
        series.equation = {x: equation.x, y: equation.y, z: new Function('x', 'y', 'return ' + equation.z)};
    }
    draw(title, {
        grid3D: {},
        xAxis3D: {type: 'value'},
        yAxis3D: {type: 'value', min: yAxisMin},
        zAxis3D: {type: 'value'},
        series: [series]
    });
}

function getDataURL() {
    bridge().getDataURL(chart.getDataURL({type: 'png'}));
}
